/*
 * Holds a merchant's service switches, per-service amount limits, two version strings and the
 * mamtPosEnable and matmPosUserId values, each field bound to the JSON key named in its
 * @SerializedName annotation. Gson can fill an instance through the empty constructor and field
 * reflection, while the long constructor lets code build one by position. The getters and setters
 * only read and write the matching field, with no checks and no derived values. Nothing here
 * relates one field to another, so any comparison of an amount against a limit, or of one version
 * against another, is left to the caller. toString renders every field as a single line of text.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

public class MerchantPermissionData {
    /**
     * The int switches hold whatever number the JSON carries, and the class does not restrict them
     * to 0 or 1. A key absent from the JSON leaves the field at Java's default 0, so a missing
     * switch reads the same as an explicit zero.
     */
    @SerializedName("aepsEnable")
    private int aepsEnable;
    @SerializedName("cashWithdrawEnable")
    private int cashWithdrawEnable;
    @SerializedName("upiEnable")
    private int upiEnable;
    /**
     * upiQREnable is read from its own key, separate from upiEnable, so the two can differ and
     * neither getter looks at the other.
     */
    @SerializedName("upiQREnable")
    private int upiQREnable;
    @SerializedName("fundTransferEnable")
    private int fundTransferEnable;
    @SerializedName("cashDepositEnable")
    private int cashDepositEnable;
    @SerializedName("balanceEnquiryEnable")
    private int balanceEnquiryEnable;
    @SerializedName("miniStatementEnable")
    private int miniStatementEnable;
    /**
     * pgEnable, mposEnable and microAtmEnable, and mamtPosEnable below, are boxed Integer values,
     * so an absent key leaves null rather than 0. For JSON {"aepsEnable":1}, Gson yields
     * aepsEnable 1, upiEnable 0 and pgEnable null, and code that then unboxes pgEnable into an int
     * throws NullPointerException.
     */
    @SerializedName("pgEnable")
    private Integer pgEnable;
    @SerializedName("mposEnable")
    private Integer mposEnable;
    @SerializedName("microAtmEnable")
    private Integer microAtmEnable;
    /**
     * The amount limits are doubles that default to 0.0 when their key is missing. No minimum is
     * checked against its maximum, so a payload with aepsMinimumAmount 500 and aepsMaximumAmount
     * 100 is stored exactly as given.
     */
    @SerializedName("aepsMaximumAmount")
    private double aepsMaximumAmount;
    @SerializedName("aepsMinimumAmount")
    private double aepsMinimumAmount;
    @SerializedName("cashMaximumAmount")
    private double cashMaximumAmount;
    @SerializedName("cashMinimumAmount")
    private double cashMinimumAmount;
    @SerializedName("cashDepositMaximumAmount")
    private double cashDepositMaximumAmount;
    @SerializedName("cashDepositMinimumAmount")
    private double cashDepositMinimumAmount;
    /**
     * The cashWithdrawal limits come from keys separate from the cash limits above, so the two
     * pairs can hold different numbers and each getter returns only its own key's value.
     */
    @SerializedName("cashWithdrawalMaximumAmount")
    private double cashWithdrawalMaximumAmount;
    @SerializedName("cashWithdrawalMinimumAmount")
    private double cashWithdrawalMinimumAmount;
    @SerializedName("fundTransferMaximumAmount")
    private double fundTransferMaximumAmount;
    @SerializedName("fundTransferMinimumAmount")
    private double fundTransferMinimumAmount;
    @SerializedName("upiMaximumAmount")
    private double upiMaximumAmount;
    @SerializedName("upiMinimumAmount")
    private double upiMinimumAmount;
    /**
     * The version values are kept as raw strings, with no parsing here, and stay null when their
     * key is absent.
     */
    @SerializedName("minVersion")
    private String minVersion;
    @SerializedName("currVersion")
    private String currVersion;
    /**
     * Boxed like the other Integer switches, so an absent key means null; the constructor takes it
     * second to last, just before matmPosUserId.
     */
    @SerializedName("mamtPosEnable")
    private Integer mamtPosEnable;
    @SerializedName("matmPosUserId")
    private String matmPosUserId;

    /**
     * Leaves every field at its Java default (0, 0.0 or null), which is the state Gson starts from
     * before copying in only the keys present in the JSON.
     */
    public MerchantPermissionData() {
    }

    /**
     * The arguments must follow this exact order. Many neighbours share a type: eight ints, then
     * twelve doubles in maximum-then-minimum pairs. Swapping two of them still compiles and
     * silently stores each value in the wrong field.
     */
    public MerchantPermissionData(int aepsEnable, int cashWithdrawEnable, int upiEnable, int upiQREnable,
                                  int fundTransferEnable, int cashDepositEnable, int balanceEnquiryEnable,
                                  int miniStatementEnable, Integer pgEnable, Integer mposEnable, Integer microAtmEnable,
                                  double aepsMaximumAmount, double aepsMinimumAmount, double cashMaximumAmount,
                                  double cashMinimumAmount, double cashDepositMaximumAmount, double cashDepositMinimumAmount,
                                  double cashWithdrawalMaximumAmount, double cashWithdrawalMinimumAmount,
                                  double fundTransferMaximumAmount, double fundTransferMinimumAmount,
                                  double upiMaximumAmount, double upiMinimumAmount, String minimumVersion, String currentVersion, Integer mamtPosEnable, String matmPosUserId) {
        this.aepsEnable = aepsEnable;
        this.cashWithdrawEnable = cashWithdrawEnable;
        this.upiEnable = upiEnable;
        this.upiQREnable = upiQREnable;
        this.fundTransferEnable = fundTransferEnable;
        this.cashDepositEnable = cashDepositEnable;
        this.balanceEnquiryEnable = balanceEnquiryEnable;
        this.miniStatementEnable = miniStatementEnable;
        this.pgEnable = pgEnable;
        this.mposEnable = mposEnable;
        this.microAtmEnable = microAtmEnable;
        this.aepsMaximumAmount = aepsMaximumAmount;
        this.aepsMinimumAmount = aepsMinimumAmount;
        this.cashMaximumAmount = cashMaximumAmount;
        this.cashMinimumAmount = cashMinimumAmount;
        this.cashDepositMaximumAmount = cashDepositMaximumAmount;
        this.cashDepositMinimumAmount = cashDepositMinimumAmount;
        this.cashWithdrawalMaximumAmount = cashWithdrawalMaximumAmount;
        this.cashWithdrawalMinimumAmount = cashWithdrawalMinimumAmount;
        this.fundTransferMaximumAmount = fundTransferMaximumAmount;
        this.fundTransferMinimumAmount = fundTransferMinimumAmount;
        this.upiMaximumAmount = upiMaximumAmount;
        this.upiMinimumAmount = upiMinimumAmount;
        // The parameters named minimumVersion and currentVersion land in minVersion and
        // currVersion, the fields bound to the minVersion and currVersion keys.
        this.minVersion = minimumVersion;
        this.currVersion = currentVersion;
        this.mamtPosEnable = mamtPosEnable;
        this.matmPosUserId = matmPosUserId;
    }

    /**
     * The accessors do no conversion: the int getters return 0 for an absent key, while the
     * Integer getters further down can return null.
     */
    public int getAepsEnable() {
        return aepsEnable;
    }

    public void setAepsEnable(int aepsEnable) {
        this.aepsEnable = aepsEnable;
    }

    public int getCashWithdrawEnable() {
        return cashWithdrawEnable;
    }

    public void setCashWithdrawEnable(int cashWithdrawEnable) {
        this.cashWithdrawEnable = cashWithdrawEnable;
    }

    public int getUpiEnable() {
        return upiEnable;
    }

    public void setUpiEnable(int upiEnable) {
        this.upiEnable = upiEnable;
    }

    public int getUpiQREnable() {
        return upiQREnable;
    }

    public void setUpiQREnable(int upiQREnable) {
        this.upiQREnable = upiQREnable;
    }

    public int getFundTransferEnable() {
        return fundTransferEnable;
    }

    public void setFundTransferEnable(int fundTransferEnable) {
        this.fundTransferEnable = fundTransferEnable;
    }

    public int getCashDepositEnable() {
        return cashDepositEnable;
    }

    public void setCashDepositEnable(int cashDepositEnable) {
        this.cashDepositEnable = cashDepositEnable;
    }

    public int getBalanceEnquiryEnable() {
        return balanceEnquiryEnable;
    }

    public void setBalanceEnquiryEnable(int balanceEnquiryEnable) {
        this.balanceEnquiryEnable = balanceEnquiryEnable;
    }

    public double getAepsMaximumAmount() {
        return aepsMaximumAmount;
    }

    public void setAepsMaximumAmount(double aepsMaximumAmount) {
        this.aepsMaximumAmount = aepsMaximumAmount;
    }

    public double getAepsMinimumAmount() {
        return aepsMinimumAmount;
    }

    public void setAepsMinimumAmount(double aepsMinimumAmount) {
        this.aepsMinimumAmount = aepsMinimumAmount;
    }

    public double getCashMaximumAmount() {
        return cashMaximumAmount;
    }

    public void setCashMaximumAmount(double cashMaximumAmount) {
        this.cashMaximumAmount = cashMaximumAmount;
    }

    public double getCashMinimumAmount() {
        return cashMinimumAmount;
    }

    public void setCashMinimumAmount(double cashMinimumAmount) {
        this.cashMinimumAmount = cashMinimumAmount;
    }

    public double getCashDepositMaximumAmount() {
        return cashDepositMaximumAmount;
    }

    public void setCashDepositMaximumAmount(double cashDepositMaximumAmount) {
        this.cashDepositMaximumAmount = cashDepositMaximumAmount;
    }

    public double getCashDepositMinimumAmount() {
        return cashDepositMinimumAmount;
    }

    public void setCashDepositMinimumAmount(double cashDepositMinimumAmount) {
        this.cashDepositMinimumAmount = cashDepositMinimumAmount;
    }

    public double getCashWithdrawalMaximumAmount() {
        return cashWithdrawalMaximumAmount;
    }

    public void setCashWithdrawalMaximumAmount(double cashWithdrawalMaximumAmount) {
        this.cashWithdrawalMaximumAmount = cashWithdrawalMaximumAmount;
    }

    public double getCashWithdrawalMinimumAmount() {
        return cashWithdrawalMinimumAmount;
    }

    public void setCashWithdrawalMinimumAmount(double cashWithdrawalMinimumAmount) {
        this.cashWithdrawalMinimumAmount = cashWithdrawalMinimumAmount;
    }

    public double getFundTransferMaximumAmount() {
        return fundTransferMaximumAmount;
    }

    public void setFundTransferMaximumAmount(double fundTransferMaximumAmount) {
        this.fundTransferMaximumAmount = fundTransferMaximumAmount;
    }

    public double getFundTransferMinimumAmount() {
        return fundTransferMinimumAmount;
    }

    public void setFundTransferMinimumAmount(double fundTransferMinimumAmount) {
        this.fundTransferMinimumAmount = fundTransferMinimumAmount;
    }

    public double getUpiMaximumAmount() {
        return upiMaximumAmount;
    }

    public void setUpiMaximumAmount(double upiMaximumAmount) {
        this.upiMaximumAmount = upiMaximumAmount;
    }

    public double getUpiMinimumAmount() {
        return upiMinimumAmount;
    }

    public void setUpiMinimumAmount(double upiMinimumAmount) {
        this.upiMinimumAmount = upiMinimumAmount;
    }

    /**
     * Returned unparsed; compared as text, "1.10" sorts before "1.9" because '1' precedes '9', so
     * ordering versions needs a numeric comparison outside this class.
     */
    public String getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public String getCurrVersion() {
        return currVersion;
    }

    public void setCurrVersion(String currVersion) {
        this.currVersion = currVersion;
    }

    /**
     * Returns the boxed value as stored, possibly null; null-check it before unboxing, and compare
     * it with equals rather than ==.
     */
    public Integer getPgEnable() {
        return pgEnable;
    }

    public void setPgEnable(Integer pgEnable) {
        this.pgEnable = pgEnable;
    }

    public Integer getMposEnable() {
        return mposEnable;
    }

    public void setMposEnable(Integer mposEnable) {
        this.mposEnable = mposEnable;
    }

    /**
     * miniStatementEnable is a primitive like the other service switches, so this getter never
     * returns null, unlike the nearby pgEnable, mposEnable and microAtmEnable getters.
     */
    public int getMiniStatementEnable() {
        return miniStatementEnable;
    }

    public void setMiniStatementEnable(int miniStatementEnable) {
        this.miniStatementEnable = miniStatementEnable;
    }

    public Integer getMicroAtmEnable() {
        return microAtmEnable;
    }

    public void setMicroAtmEnable(Integer microAtmEnable) {
        this.microAtmEnable = microAtmEnable;
    }

    public Integer getMamtPosEnable() {
        return mamtPosEnable;
    }

    public void setMamtPosEnable(Integer mamtPosEnable) {
        this.mamtPosEnable = mamtPosEnable;
    }

    /**
     * A plain String, so it returns null when the matmPosUserId key was missing.
     */
    public String getMatmPosUserId() {
        return matmPosUserId;
    }

    public void setMatmPosUserId(String matmPosUserId) {
        this.matmPosUserId = matmPosUserId;
    }

    /**
     * Builds one line with every field and wraps the String fields in single quotes. A null
     * minVersion therefore prints as minVersion='null', while a null pgEnable prints as
     * pgEnable=null and a missing limit as upiMaximumAmount=0.0.
     */
    @Override
    public String  toString() {
        return "MerchantPermissionData{" +
                "aepsEnable=" + aepsEnable +
                ", cashWithdrawEnable=" + cashWithdrawEnable +
                ", upiEnable=" + upiEnable +
                ", upiQREnable=" + upiQREnable +
                ", fundTransferEnable=" + fundTransferEnable +
                ", cashDepositEnable=" + cashDepositEnable +
                ", balanceEnquiryEnable=" + balanceEnquiryEnable +
                ", miniStatementEnable=" + miniStatementEnable +
                ", pgEnable=" + pgEnable +
                ", mposEnable=" + mposEnable +
                ", microAtmEnable=" + microAtmEnable +
                ", aepsMaximumAmount=" + aepsMaximumAmount +
                ", aepsMinimumAmount=" + aepsMinimumAmount +
                ", cashMaximumAmount=" + cashMaximumAmount +
                ", cashMinimumAmount=" + cashMinimumAmount +
                ", cashDepositMaximumAmount=" + cashDepositMaximumAmount +
                ", cashDepositMinimumAmount=" + cashDepositMinimumAmount +
                ", cashWithdrawalMaximumAmount=" + cashWithdrawalMaximumAmount +
                ", cashWithdrawalMinimumAmount=" + cashWithdrawalMinimumAmount +
                ", fundTransferMaximumAmount=" + fundTransferMaximumAmount +
                ", fundTransferMinimumAmount=" + fundTransferMinimumAmount +
                ", upiMaximumAmount=" + upiMaximumAmount +
                ", upiMinimumAmount=" + upiMinimumAmount +
                ", minVersion='" + minVersion + '\'' +
                ", currVersion='" + currVersion + '\'' +
                ", mamtPosEnable=" + mamtPosEnable +
                ", matmPosUserId='" + matmPosUserId + '\'' +
                '}';
    }
}

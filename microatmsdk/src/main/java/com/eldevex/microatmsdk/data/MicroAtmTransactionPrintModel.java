/*
 * Holds the result of one transaction as a flat bean that Gson maps from JSON. It carries
 * identifiers, two amounts, status or error strings, card and bank fields, and an optional list of
 * MiniStatementModel rows. Gson creates it through the no-argument constructor and writes each
 * field reflectively by the key in its @SerializedName, so it does not call the setters while
 * parsing. Code that builds one by hand can use the all-arguments constructor or the setters
 * instead. The object stays mutable, and nothing here checks, derives or normalises any value.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MicroAtmTransactionPrintModel {

    @SerializedName("terminalId")
    private String terminalId;
    @SerializedName("requestTransactionTime")
    private String requestTransactionTime;
    /**
     * This is a primitive double, so a payload that lacks this key leaves it at 0.0, and an absent
     * amount cannot be told apart from a zero amount.
     */
    @SerializedName("transactionAmount")
    private double transactionAmount;
    @SerializedName("transactionStatus")
    private String transactionStatus;
    /**
     * Like transactionAmount, this stays 0.0 when the key is missing from the JSON.
     */
    @SerializedName("balanceAmount")
    private double balanceAmount;
    @SerializedName("bankRRN")
    private String bankRRN;
    @SerializedName("transactionType")
    private String transactionType;
    @SerializedName("fpTransactionId")
    private String fpTransactionId;
    /**
     * merchantTxnId and merchantTransactionId are two separate fields bound to two separate JSON
     * keys. Gson fills each one only from its own key, so a payload that carries just one of them
     * leaves the other null.
     */
    @SerializedName("merchantTxnId")
    private String merchantTxnId;
    /**
     * errorCode and errorMessage are plain strings with no enforced link to transactionStatus, so
     * any combination of the three can be set.
     */
    @SerializedName("errorCode")
    private String errorCode;
    @SerializedName("errorMessage")
    private String errorMessage;
    @SerializedName("merchantTransactionId")
    private String merchantTransactionId;
    @SerializedName("arpc")
    private String arpc;
    /**
     * Gson reads the element type of this nested list from the generic field type. When the key is
     * absent the field stays null rather than empty, so callers must null-check it before
     * iterating.
     */
    @SerializedName("miniStatementStructureModel")
    private List<MiniStatementModel> miniStatementStructureModel;
    @SerializedName("transactionRemark")
    private String transactionRemark;
    @SerializedName("cardType")
    private String cardType;
    @SerializedName("bankName")
    private String bankName;
    @SerializedName("cardNumber")
    private String cardNumber;
    @SerializedName("mposSerialNumber")
    private String mposSerialNumber;

    /**
     * Gson uses a no-argument constructor when one exists. Every reference field starts null and
     * both doubles start at 0.0.
     */
    public MicroAtmTransactionPrintModel() {
    }

    /**
     * Assigns all nineteen fields in parameter order. The two doubles sit third and fifth, and the
     * list sits between arpc and transactionRemark. Most neighbouring parameters are Strings, so
     * two swapped arguments still compile silently.
     */
    public MicroAtmTransactionPrintModel(String terminalId, String requestTransactionTime, double transactionAmount, String transactionStatus, double balanceAmount, String bankRRN, String transactionType, String fpTransactionId, String merchantTxnId, String errorCode, String errorMessage, String merchantTransactionId, String arpc, List<MiniStatementModel> miniStatementStructureModel, String transactionRemark, String cardType, String bankName, String cardNumber, String mposSerialNumber) {
        this.terminalId = terminalId;
        this.requestTransactionTime = requestTransactionTime;
        this.transactionAmount = transactionAmount;
        this.transactionStatus = transactionStatus;
        this.balanceAmount = balanceAmount;
        this.bankRRN = bankRRN;
        this.transactionType = transactionType;
        this.fpTransactionId = fpTransactionId;
        this.merchantTxnId = merchantTxnId;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.merchantTransactionId = merchantTransactionId;
        this.arpc = arpc;
        // Stores the caller's list reference itself, so later changes to that list show through
        // this object.
        this.miniStatementStructureModel = miniStatementStructureModel;
        this.transactionRemark = transactionRemark;
        this.cardType = cardType;
        this.bankName = bankName;
        this.cardNumber = cardNumber;
        this.mposSerialNumber = mposSerialNumber;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getRequestTransactionTime() {
        return requestTransactionTime;
    }

    public void setRequestTransactionTime(String requestTransactionTime) {
        this.requestTransactionTime = requestTransactionTime;
    }

    public double getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionAmount(double transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public double getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(double balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public String getBankRRN() {
        return bankRRN;
    }

    public void setBankRRN(String bankRRN) {
        this.bankRRN = bankRRN;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getFpTransactionId() {
        return fpTransactionId;
    }

    public void setFpTransactionId(String fpTransactionId) {
        this.fpTransactionId = fpTransactionId;
    }

    public String getMerchantTxnId() {
        return merchantTxnId;
    }

    public void setMerchantTxnId(String merchantTxnId) {
        this.merchantTxnId = merchantTxnId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }

    public void setMerchantTransactionId(String merchantTransactionId) {
        this.merchantTransactionId = merchantTransactionId;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller can change this object's rows
     * through it; the result may be null.
     */
    public List<MiniStatementModel> getMiniStatementStructureModel() {
        return miniStatementStructureModel;
    }

    /**
     * Keeps the passed reference as-is, and passing null removes the statement rows.
     */
    public void setMiniStatementStructureModel(List<MiniStatementModel> miniStatementStructureModel) {
        this.miniStatementStructureModel = miniStatementStructureModel;
    }

    public String getTransactionRemark() {
        return transactionRemark;
    }

    public void setTransactionRemark(String transactionRemark) {
        this.transactionRemark = transactionRemark;
    }

    public String getArpc() {
        return arpc;
    }

    public void setArpc(String arpc) {
        this.arpc = arpc;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getMposSerialNumber() {
        return mposSerialNumber;
    }

    public void setMposSerialNumber(String mposSerialNumber) {
        this.mposSerialNumber = mposSerialNumber;
    }

    @Override
    public String toString() {
        // Builds a debug string listing every field in declaration order. String values are
        // wrapped in single quotes, so a null string prints as 'null'. The list prints through
        // List.toString and therefore through each MiniStatementModel's own toString.
        return "MicroAtmTransactionPrintModel{" +
                "terminalId='" + terminalId + '\'' +
                ", requestTransactionTime='" + requestTransactionTime + '\'' +
                ", transactionAmount=" + transactionAmount +
                ", transactionStatus='" + transactionStatus + '\'' +
                ", balanceAmount=" + balanceAmount +
                ", bankRRN='" + bankRRN + '\'' +
                ", transactionType='" + transactionType + '\'' +
                ", fpTransactionId='" + fpTransactionId + '\'' +
                ", merchantTxnId='" + merchantTxnId + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", merchantTransactionId='" + merchantTransactionId + '\'' +
                ", arpc='" + arpc + '\'' +
                ", miniStatementStructureModel=" + miniStatementStructureModel +
                ", transactionRemark='" + transactionRemark + '\'' +
                ", cardType='" + cardType + '\'' +
                ", bankName='" + bankName + '\'' +
                ", cardNumber='" + cardNumber + '\'' +
                ", mposSerialNumber='" + mposSerialNumber + '\'' +
                '}';
    }
}

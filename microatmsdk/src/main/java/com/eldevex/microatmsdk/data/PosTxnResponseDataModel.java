/*
 * Holds the values returned for a transaction request as a Gson-mapped bean. It pairs the merchant
 * transaction id with an fpTransactionId, the amount, the mposSerialNumber, a phone number and a
 * posPwd string. Gson creates it through the no-argument constructor and sets each field by its
 * @SerializedName key.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

public class PosTxnResponseDataModel {

    /**
     * This field is bound to the key merchantTransactionId, whereas PosTxnRequestDataModel maps
     * its field of the same name to txnId, so JSON handling must not assume a shared key.
     */
    @SerializedName("merchantTransactionId")
    private String merchantTransactionId;
    @SerializedName("fpTransactionId")
    private String fpTransactionId;
    /**
     * This is a primitive double, unlike the request's boxed Double, so a response without an
     * amount key reads as 0.0 rather than null.
     */
    @SerializedName("amount")
    private double amount;
    @SerializedName("mposSerialNumber")
    private String mposSerialNumber;
    @SerializedName("phoneNumber")
    private String phoneNumber;
    @SerializedName("posPwd")
    private String posPwd;

    public PosTxnResponseDataModel() {
    }

    public PosTxnResponseDataModel(String merchantTransactionId, String fpTransactionId, double amount, String mposSerialNumber, String phoneNumber, String posPwd) {
        this.merchantTransactionId = merchantTransactionId;
        this.fpTransactionId = fpTransactionId;
        this.amount = amount;
        this.mposSerialNumber = mposSerialNumber;
        this.phoneNumber = phoneNumber;
        this.posPwd = posPwd;
    }

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }

    public void setMerchantTransactionId(String merchantTransactionId) {
        this.merchantTransactionId = merchantTransactionId;
    }

    public String getFpTransactionId() {
        return fpTransactionId;
    }

    public void setFpTransactionId(String fpTransactionId) {
        this.fpTransactionId = fpTransactionId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getMposSerialNumber() {
        return mposSerialNumber;
    }

    public void setMposSerialNumber(String mposSerialNumber) {
        this.mposSerialNumber = mposSerialNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPosPwd() {
        return posPwd;
    }

    public void setPosPwd(String posPwd) {
        this.posPwd = posPwd;
    }

    @Override
    public String toString() {
        // Prints all six fields in declaration order, quoting each string so that a null shows as
        // 'null'.
        return "PosTxnResponseDataModel{" +
                "merchantTransactionId='" + merchantTransactionId + '\'' +
                ", fpTransactionId='" + fpTransactionId + '\'' +
                ", amount=" + amount +
                ", mposSerialNumber='" + mposSerialNumber + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", posPwd='" + posPwd + '\'' +
                '}';
    }
}

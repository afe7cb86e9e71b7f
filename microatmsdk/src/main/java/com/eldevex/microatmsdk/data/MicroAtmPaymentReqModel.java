/*
 * Models one micro-ATM payment request as a Gson-mapped object, where each field maps to the JSON
 * key named in its @SerializedName. cardDetails and keyInfo nest whole CardDetails and KeyInfo
 * objects instead of flat fields. The object is filled either by the thirteen-argument constructor
 * or field by field through the setters. Nothing here checks that any field is set or well formed.
 * toString flattens the request into one line and hands the nested objects to their own toString.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

public class MicroAtmPaymentReqModel {

    /**
     * The coordinates are primitive doubles, so an unset location stays at 0.0, 0.0. That is
     * itself a valid point, and this class cannot tell it apart from a real reading.
     */
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("authToken")
    private String authToken;
    /**
     * Holds a nested CardDetails object; it stays null until the constructor or setCardDetails
     * supplies one, and toString then prints cardDetails=null.
     */
    @SerializedName("cardDetails")
    private CardDetails cardDetails;
    @SerializedName("mposSerialNumber")
    private String mposSerialNumber;
    @SerializedName("requestRemarks")
    private String requestRemarks;
    /**
     * merchantTransactionId and txnId are separate keys with separate values; nothing here copies
     * one into the other.
     */
    @SerializedName("merchantTransactionId")
    private String merchantTransactionId;
    @SerializedName("phoneNumber")
    private String phoneNumber;
    @SerializedName("deviceImei")
    private String deviceImei;
    /**
     * Like cardDetails, a nested object that stays null unless the constructor or setKeyInfo
     * supplies it.
     */
    @SerializedName("keyInfo")
    private KeyInfo keyInfo;
    @SerializedName("txnId")
    private String txnId;
    @SerializedName("source")
    private String source;
    @SerializedName("mposName")
    private String mposName;

    public MicroAtmPaymentReqModel() {
    }

    /**
     * The arguments follow field order, with latitude first and then longitude. From authToken on,
     * most are Strings, so two swapped arguments still compile and end up under the wrong JSON
     * keys.
     */
    public MicroAtmPaymentReqModel(double latitude, double longitude, String authToken, CardDetails cardDetails,
                                   String mposSerialNumber, String requestRemarks, String merchantTransactionId,
                                   String phoneNumber, String deviceImei, KeyInfo keyInfo, String txnId,
                                   String source,String mposName) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.authToken = authToken;
        this.cardDetails = cardDetails;
        this.mposSerialNumber = mposSerialNumber;
        this.requestRemarks = requestRemarks;
        this.merchantTransactionId = merchantTransactionId;
        this.phoneNumber = phoneNumber;
        this.deviceImei = deviceImei;
        this.keyInfo = keyInfo;
        this.txnId = txnId;
        this.source = source;
        this.mposName = mposName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public CardDetails getCardDetails() {
        return cardDetails;
    }

    public void setCardDetails(CardDetails cardDetails) {
        this.cardDetails = cardDetails;
    }

    public String getMposSerialNumber() {
        return mposSerialNumber;
    }

    public void setMposSerialNumber(String mposSerialNumber) {
        this.mposSerialNumber = mposSerialNumber;
    }

    public String getRequestRemarks() {
        return requestRemarks;
    }

    public void setRequestRemarks(String requestRemarks) {
        this.requestRemarks = requestRemarks;
    }

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }

    public void setMerchantTransactionId(String merchantTransactionId) {
        this.merchantTransactionId = merchantTransactionId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDeviceImei() {
        return deviceImei;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    public KeyInfo getKeyInfo() {
        return keyInfo;
    }

    public void setKeyInfo(KeyInfo keyInfo) {
        this.keyInfo = keyInfo;
    }

    public String getTxnId() {
        return txnId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getMposName() {
        return mposName;
    }

    public void setMposName(String mposName) {
        this.mposName = mposName;
    }

    /**
     * String fields are quoted and nested objects are not. A request with only latitude 12.5 set
     * prints latitude=12.5, longitude=0.0, authToken='null', cardDetails=null, and so on through
     * mposName='null'.
     */
    @Override
    public String toString() {
        return "MicroAtmPaymentReqModel{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", authToken='" + authToken + '\'' +
                ", cardDetails=" + cardDetails +
                ", mposSerialNumber='" + mposSerialNumber + '\'' +
                ", requestRemarks='" + requestRemarks + '\'' +
                ", merchantTransactionId='" + merchantTransactionId + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", deviceImei='" + deviceImei + '\'' +
                ", keyInfo=" + keyInfo +
                ", txnId='" + txnId + '\'' +
                ", source='" + source + '\'' +
                ", mposName='" + mposName + '\'' +
                '}';
    }
}

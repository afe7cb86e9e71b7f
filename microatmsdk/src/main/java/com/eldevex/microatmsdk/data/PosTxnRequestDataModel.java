/*
 * Gathers the values for one transaction request: location, an auth token, an amount, device and
 * mposSerialNumber/mposName identifiers, remarks, a merchant transaction id, a phone number, a
 * source tag and an ipek string. Callers fill it through the all-arguments constructor or the
 * setters, and Gson serializes it using the @SerializedName keys, one of which differs from its
 * field name. Nothing here validates presence or format, so the caller is responsible for both.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

public class PosTxnRequestDataModel {

    /**
     * latitude and longitude are primitives, so an unset location still serializes as 0.0 rather
     * than being left out of the JSON.
     */
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("authToken")
    private String authToken;
    /**
     * Unlike the coordinates, this is a boxed Double and can be null. Gson omits null fields by
     * default when serializing, so an unset amount drops the amount key entirely instead of
     * sending 0.0.
     */
    @SerializedName("amount")
    private Double amount;
    @SerializedName("mposSerialNumber")
    private String mposSerialNumber;
    @SerializedName("requestRemarks")
    private String requestRemarks;
    /**
     * The JSON key is txnId, not the field name. The getter and setter say merchantTransactionId,
     * but the payload carries txnId. PosTxnResponseDataModel maps its field of the same name to
     * the key merchantTransactionId, so keep the two keys distinct when editing either class.
     */
    @SerializedName("txnId")
    private String merchantTransactionId;
    @SerializedName("phoneNumber")
    private String phoneNumber;
    @SerializedName("deviceImei")
    private String deviceImei;
    @SerializedName("source")
    private String source;
    @SerializedName("mposName")
    private String mposName;
    @SerializedName("ipek")
    private String ipek;

    /**
     * Used by Gson and for building the request through setters. All references start null and
     * both coordinates start at 0.0.
     */
    public PosTxnRequestDataModel() {
    }

    /**
     * The amount is taken as a boxed Double, so a null amount is accepted here and keeps the
     * amount key out of default Gson output.
     */
    public PosTxnRequestDataModel(double latitude, double longitude, String authToken, Double amount, String mposSerialNumber, String requestRemarks, String merchantTransactionId, String phoneNumber, String deviceImei, String source, String mposName, String ipek) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.authToken = authToken;
        this.amount = amount;
        this.mposSerialNumber = mposSerialNumber;
        this.requestRemarks = requestRemarks;
        this.merchantTransactionId = merchantTransactionId;
        this.phoneNumber = phoneNumber;
        this.deviceImei = deviceImei;
        this.source = source;
        this.mposName = mposName;
        this.ipek = ipek;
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

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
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

    public String getIpek() {
        return ipek;
    }

    public void setIpek(String ipek) {
        this.ipek = ipek;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order. It uses the Java field name
        // merchantTransactionId rather than the JSON key txnId, and it prints a null amount as the
        // bare word null.
        return "PosTxnRequestDataModel{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", authToken='" + authToken + '\'' +
                ", amount=" + amount +
                ", mposSerialNumber='" + mposSerialNumber + '\'' +
                ", requestRemarks='" + requestRemarks + '\'' +
                ", merchantTransactionId='" + merchantTransactionId + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", deviceImei='" + deviceImei + '\'' +
                ", source='" + source + '\'' +
                ", mposName='" + mposName + '\'' +
                ", ipek='" + ipek + '\'' +
                '}';
    }
}

/*
 * Holds the body of a KEK request as a plain bean whose fields map to the JSON keys named in
 * @SerializedName, so renaming a Java field leaves the wire format unchanged. It is filled either
 * through the full constructor or through the no-arg constructor and setters.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

public class GetKekRequestModel {
    /**
     * A primitive int, so it is 0 when never set and is always written as a number, while the
     * boxed fields below can stay null.
     */
    @SerializedName("userId")
    private int userId;
    @SerializedName("mposSerialNo")
    private String mposSerialNo;
    /**
     * Boxed Double, so a missing location can be carried as null rather than as 0.0.
     */
    @SerializedName("latitude")
    private Double latitude;
    @SerializedName("longitude")
    private Double longitude;
    @SerializedName("reason")
    private String reason;
    @SerializedName("authKey")
    private String authKey;
    @SerializedName("processType")
    private Integer processType;
    @SerializedName("firmWareVersion")
    private String firmWareVersion;

    /**
     * Leaves userId at 0 and every other field null; lets Gson and setter-based code create an
     * instance before filling it.
     */
    public GetKekRequestModel() {
    }

    /**
     * Stores each argument as given with no checks, so null or empty values pass straight through
     * to the request.
     */
    public GetKekRequestModel(int userId, String mposSerialNo, Double latitude, Double longitude, String reason, String authKey, Integer processType, String firmWareVersion) {
        this.userId = userId;
        this.mposSerialNo = mposSerialNo;
        this.latitude = latitude;
        this.longitude = longitude;
        this.reason = reason;
        this.authKey = authKey;
        this.processType = processType;
        this.firmWareVersion = firmWareVersion;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getMposSerialNo() {
        return mposSerialNo;
    }

    public void setMposSerialNo(String mposSerialNo) {
        this.mposSerialNo = mposSerialNo;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public Integer getProcessType() {
        return processType;
    }

    public void setProcessType(Integer processType) {
        this.processType = processType;
    }

    public String getFirmWareVersion() {
        return firmWareVersion;
    }

    public void setFirmWareVersion(String firmWareVersion) {
        this.firmWareVersion = firmWareVersion;
    }

    /**
     * Quotes string fields and prints null ones as 'null', e.g. mposSerialNo='null'; authKey is
     * printed in full like the rest.
     */
    @Override
    public String toString() {
        return "GetKekRequestModel{" +
                "userId=" + userId +
                ", mposSerialNo='" + mposSerialNo + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", reason='" + reason + '\'' +
                ", authKey='" + authKey + '\'' +
                ", processType=" + processType +
                ", firmWareVersion='" + firmWareVersion + '\'' +
                '}';
    }
}

/*
 * Carries a key-verification request for a device: serial number, ipek with its ipekKcv, provider
 * and firmware version, all as strings mapped to JSON keys through @SerializedName. Unlike the KEK
 * models it implements Serializable, so an instance can also travel through Java serialization.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding, removing
 * or retyping a field changes it and stops older serialized copies from loading.
 */
public class KeyVerReqModel implements Serializable {
    /**
     * The JSON key is mposSerialNumber here, not the mposSerialNo used by the KEK models.
     */
    @SerializedName("mposSerialNumber")
    private String mposSerialNumber;
    @SerializedName("ipek")
    private String ipek;
    @SerializedName("ipekKcv")
    private String ipekKcv;
    @SerializedName("deviceProvider")
    private String deviceProvider;
    @SerializedName("fwVersion")
    private String fwVersion;

    public KeyVerReqModel() {
    }

    /**
     * Takes the values in field order and stores them unchanged.
     */
    public KeyVerReqModel(String mposSerialNumber, String ipek, String ipekKcv, String deviceProvider, String fwVersion) {
        this.mposSerialNumber = mposSerialNumber;
        this.ipek = ipek;
        this.ipekKcv = ipekKcv;
        this.deviceProvider = deviceProvider;
        this.fwVersion = fwVersion;
    }

    public String getMposSerialNumber() {
        return mposSerialNumber;
    }

    public void setMposSerialNumber(String mposSerialNumber) {
        this.mposSerialNumber = mposSerialNumber;
    }

    public String getIpek() {
        return ipek;
    }

    public void setIpek(String ipek) {
        this.ipek = ipek;
    }

    public String getIpekKcv() {
        return ipekKcv;
    }

    public void setIpekKcv(String ipekKcv) {
        this.ipekKcv = ipekKcv;
    }

    public String getDeviceProvider() {
        return deviceProvider;
    }

    public void setDeviceProvider(String deviceProvider) {
        this.deviceProvider = deviceProvider;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    @Override
    public String toString() {
        return "KeyVerReqModel{" +
                "mposSerialNumber='" + mposSerialNumber + '\'' +
                ", ipek='" + ipek + '\'' +
                ", ipekKcv='" + ipekKcv + '\'' +
                ", deviceProvider='" + deviceProvider + '\'' +
                ", fwVersion='" + fwVersion + '\'' +
                '}';
    }
}

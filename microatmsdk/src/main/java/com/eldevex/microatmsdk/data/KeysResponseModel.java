/*
 * A read-only holder that Gson fills from the data object of the key request; callers read it
 * through the getters.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * The keys the server issues for a reader: tmk is the hex TMK followed by its 6-char check value,
 * ipek the clear IPEK and ipekKsn its starting KSN.
 */
public class KeysResponseModel {
    /**
     * Callers split this string themselves: the last 6 characters are the check value, so a
     * 32-char key arrives as a 38-char string.
     */
    @SerializedName("tmk")
    private String tmk;
    @SerializedName("ipek")
    private String ipek;
    @SerializedName("ipekKsn")
    private String ipekKsn;

    public String getTmk() {
        return tmk;
    }

    public String getIpek() {
        return ipek;
    }

    public String getIpekKsn() {
        return ipekKsn;
    }

    @Override
    public String toString() {
        return "KeysResponseModel{" +
                "tmk='" + tmk + '\'' +
                ", ipek='" + ipek + '\'' +
                ", ipekKsn='" + ipekKsn + '\'' +
                '}';
    }
}

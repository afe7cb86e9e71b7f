/*
 * A write-only bean, filled through setters and serialized by Gson as keyInfo next to CardDetails
 * in a payment request; toString lists all four fields.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Key data sent as "keyInfo" in a payment request: the IPEK and the KSNs of the PIN entries and
 * of the magnetic stripe read.
 */
public class KeyInfo {
    /**
     * Each field is a plain string kept exactly as set. Nothing here checks its length or ties a
     * KSN to its key, and a field that was never set stays null.
     */
    @SerializedName("ipek")
    private String ipek;
    @SerializedName("pinKsn")
    private String pinKsn;
    @SerializedName("newPinKsn")
    private String newPinKsn;
    @SerializedName("magKsn")
    private String magKsn;

    public void setIpek(String ipek) {
        this.ipek = ipek;
    }

    public void setPinKsn(String pinKsn) {
        this.pinKsn = pinKsn;
    }

    public void setNewPinKsn(String newPinKsn) {
        this.newPinKsn = newPinKsn;
    }

    public void setMagKsn(String magKsn) {
        this.magKsn = magKsn;
    }

    @Override
    public String toString() {
        return "KeyInfo{" +
                "ipek='" + ipek + '\'' +
                ", pinKsn='" + pinKsn + '\'' +
                ", newPinKsn='" + newPinKsn + '\'' +
                ", magKsn='" + magKsn + '\'' +
                '}';
    }
}

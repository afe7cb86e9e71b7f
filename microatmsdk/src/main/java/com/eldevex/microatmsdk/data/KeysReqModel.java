/*
 * Wraps a single device serial number as a request body, mapped for Gson to one mposSerialNumber
 * key; unlike KeyVerReqModel it is not Serializable.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

public class KeysReqModel {
    @SerializedName("mposSerialNumber")
    private String mposSerialNumber;

    /**
     * Leaves mposSerialNumber null until setMposSerialNumber is called.
     */
    public KeysReqModel() {
    }

    public KeysReqModel(String mposSerialNumber) {
        this.mposSerialNumber = mposSerialNumber;
    }

    public String getMposSerialNumber() {
        return mposSerialNumber;
    }

    public void setMposSerialNumber(String mposSerialNumber) {
        this.mposSerialNumber = mposSerialNumber;
    }

    @Override
    public String toString() {
        return "KeysReqModel{" +
                "mposSerialNumber='" + mposSerialNumber + '\'' +
                '}';
    }
}

/*
 * Adds the data object to the status, message and statusCode inherited from GeneralResponse; data
 * stays null when the JSON has no data key.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Server answer of the EMV/AID parameter download.
 */
public class EmvAidParamsResponse extends GeneralResponse {
    @SerializedName("data")
    private EmvAidParamsRespModel data;

    public EmvAidParamsRespModel getData() {
        return data;
    }

    @Override
    public String toString() {
        return "EmvAidParamsResponse{" + super.toString() + ", data=" + data + '}';
    }
}

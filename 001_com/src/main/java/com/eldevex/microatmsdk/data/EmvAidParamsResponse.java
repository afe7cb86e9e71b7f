package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Server answer of the EMV/AID parameter download.
 */
public class EmvAidParamsResponse {
    @SerializedName("status")
    private boolean status;
    @SerializedName("message")
    private String message;
    @SerializedName("statusCode")
    private long statusCode;
    @SerializedName("data")
    private EmvAidParamsRespModel data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public long getStatusCode() {
        return statusCode;
    }

    public EmvAidParamsRespModel getData() {
        return data;
    }

    @Override
    public String toString() {
        return "EmvAidParamsResponse{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", statusCode=" + statusCode +
                ", data=" + data +
                '}';
    }
}

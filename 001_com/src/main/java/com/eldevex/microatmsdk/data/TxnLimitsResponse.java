package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Server answer of the transaction-limit lookup.
 */
public class TxnLimitsResponse {
    @SerializedName("status")
    private boolean status;
    @SerializedName("message")
    private String message;
    @SerializedName("statusCode")
    private long statusCode;
    @SerializedName("data")
    private TxnLimitsRespModel data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public long getStatusCode() {
        return statusCode;
    }

    public TxnLimitsRespModel getData() {
        return data;
    }

    @Override
    public String toString() {
        return "TxnLimitsResponse{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", statusCode=" + statusCode +
                ", data=" + data +
                '}';
    }
}

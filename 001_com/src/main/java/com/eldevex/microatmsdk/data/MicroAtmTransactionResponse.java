package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Server answer of a micro-ATM transaction, of its status check, or of a purchase status post.
 * On failure data may still carry errorCode and errorMessage.
 */
public class MicroAtmTransactionResponse {
    @SerializedName("status")
    private boolean status;
    @SerializedName("message")
    private String message;
    @SerializedName("statusCode")
    private long statusCode;
    @SerializedName("data")
    private MicroAtmTransactionPrintModel data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public long getStatusCode() {
        return statusCode;
    }

    public MicroAtmTransactionPrintModel getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MicroAtmTransactionResponse{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", statusCode=" + statusCode +
                ", data=" + data +
                '}';
    }
}

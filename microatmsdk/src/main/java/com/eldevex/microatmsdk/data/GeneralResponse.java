/*
 * Reads the status, message and statusCode keys common to every server answer. Subclasses add a
 * data field and wrap this class's toString text inside their own.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Server answer that carries no data, e.g. of the key verification; the answers with data extend it.
 */
public class GeneralResponse {
    /**
     * A primitive, so a missing status key reads as false.
     */
    @SerializedName("status")
    private boolean status;
    @SerializedName("message")
    private String message;
    @SerializedName("statusCode")
    private long statusCode;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public long getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "status=" + status + ", message='" + message + '\'' + ", statusCode=" + statusCode;
    }
}

/*
 * One class serves three different server calls, so each of them gets the same
 * MicroAtmTransactionPrintModel in data. The inherited status tells success from failure, and data
 * may be null.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Server answer of a micro-ATM transaction, of its status check, or of a purchase status post.
 * On failure data may still carry errorCode and errorMessage.
 */
public class MicroAtmTransactionResponse extends GeneralResponse {
    @SerializedName("data")
    private MicroAtmTransactionPrintModel data;

    public MicroAtmTransactionPrintModel getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MicroAtmTransactionResponse{" + super.toString() + ", data=" + data + '}';
    }
}

/*
 * Adds a PosTxnResponseDataModel, read from the data key, to the inherited status, message and
 * statusCode; data is null if the key is absent.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Server answer of saving a purchase before the card-payment SDK runs it.
 */
public class PosTxnResponse extends GeneralResponse {
    @SerializedName("data")
    private PosTxnResponseDataModel data;

    public PosTxnResponseDataModel getData() {
        return data;
    }

    @Override
    public String toString() {
        return "PosTxnResponse{" + super.toString() + ", data=" + data + '}';
    }
}

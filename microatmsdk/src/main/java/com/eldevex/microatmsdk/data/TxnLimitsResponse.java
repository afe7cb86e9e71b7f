/*
 * Carries a TxnLimitsRespModel under data beside the inherited status fields; toString nests the
 * inherited text inside its own braces.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Server answer of the transaction-limit lookup.
 */
public class TxnLimitsResponse extends GeneralResponse {
    @SerializedName("data")
    private TxnLimitsRespModel data;

    public TxnLimitsRespModel getData() {
        return data;
    }

    @Override
    public String toString() {
        return "TxnLimitsResponse{" + super.toString() + ", data=" + data + '}';
    }
}

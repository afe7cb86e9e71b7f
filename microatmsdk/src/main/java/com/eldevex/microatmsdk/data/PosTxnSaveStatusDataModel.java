/*
 * Filled through setters from the outcome of the card-payment SDK and written by Gson as the JSON
 * body of the purchase status post. It has no getters, so its fields are only reached through
 * serialization.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The card-payment SDK's result of a purchase, posted to the server as the purchase status.
 * txnId is the fpTransactionId of the saved purchase. Serializable because it is handed to the
 * next screen as an intent extra.
 */
public class PosTxnSaveStatusDataModel implements Serializable {
    /**
     * A string here, unlike the double amount of CardDetails, so it goes out exactly as it was
     * set.
     */
    @SerializedName("amount")
    private String amount;
    @SerializedName("reason")
    private String reason;
    @SerializedName("reasonCode")
    private String reasonCode;
    /**
     * A primitive, so a result that was never set goes out as false.
     */
    @SerializedName("result")
    private boolean result;
    @SerializedName("transactionData")
    private String transactionData;
    @SerializedName("transactionId")
    private String transactionId;
    @SerializedName("txnId")
    private String txnId;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setTransactionData(String transactionData) {
        this.transactionData = transactionData;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }
}

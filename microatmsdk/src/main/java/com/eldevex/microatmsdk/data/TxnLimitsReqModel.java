/*
 * Names the service and the merchant for the limit lookup. Both are set through setters and
 * written by Gson, and merchantId is 0 if never set.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of the transaction-limit lookup; service is a code such as "cw", "cd" or "pr".
 */
public class TxnLimitsReqModel {
    @SerializedName("service")
    private String service;
    @SerializedName("merchantId")
    private int merchantId;

    public void setService(String service) {
        this.service = service;
    }

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }
}

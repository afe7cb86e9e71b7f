/*
 * A setter-only request bean; Gson writes its three strings under the keys below, and any field
 * left unset stays null.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of the cash-withdrawal status check; merchantTranId is the TXN_ID of the
 * transaction asked about.
 */
public class StatusReqModel {
    /**
     * These ids are strings, while the id of MerchantMasterData is an int, so an int id has to be
     * converted before it is set here.
     */
    @SerializedName("merchantLoginId")
    private String merchantLoginId;
    @SerializedName("merchantTranId")
    private String merchantTranId;
    @SerializedName("superMerchantId")
    private String superMerchantId;

    public void setMerchantLoginId(String merchantLoginId) {
        this.merchantLoginId = merchantLoginId;
    }

    public void setMerchantTranId(String merchantTranId) {
        this.merchantTranId = merchantTranId;
    }

    public void setSuperMerchantId(String superMerchantId) {
        this.superMerchantId = superMerchantId;
    }
}

/*
 * A single-field bean: set the merchant id, and Gson writes it as merchantId, or as 0 if it was
 * never set.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of the EMV/AID parameter download.
 */
public class MicroAtmManufacturerReqModel {
    @SerializedName("merchantId")
    private int merchantId;

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }
}

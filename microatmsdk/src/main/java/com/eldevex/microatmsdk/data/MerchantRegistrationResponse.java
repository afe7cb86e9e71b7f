/*
 * Carries a MerchantLoginData under data next to the inherited status fields; data is null when
 * the login answer has no data key.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Server answer of the merchant login.
 */
public class MerchantRegistrationResponse extends GeneralResponse {
    @SerializedName("data")
    private MerchantLoginData data;

    public MerchantLoginData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MerchantRegistrationResponse{" + super.toString() + ", data=" + data + '}';
    }
}

/*
 * Gson fills the two nested objects from the data of the login answer, and the getters hand them
 * out unchanged, so AppState can keep the master data and the permission data in separate fields.
 * toString nests the text of both objects.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * The data of a successful login: the merchant and its permissions.
 */
public class MerchantLoginData {
    @SerializedName("merchantMasterData")
    private MerchantMasterData merchantMasterData;
    @SerializedName("merchantPermissionData")
    private MerchantPermissionData merchantPermissionData;

    public MerchantMasterData getMerchantMasterData() {
        return merchantMasterData;
    }

    public MerchantPermissionData getMerchantPermissionData() {
        return merchantPermissionData;
    }

    @Override
    public String toString() {
        return "MerchantLoginData{" +
                "merchantMasterData=" + merchantMasterData +
                ", merchantPermissionData=" + merchantPermissionData +
                '}';
    }
}

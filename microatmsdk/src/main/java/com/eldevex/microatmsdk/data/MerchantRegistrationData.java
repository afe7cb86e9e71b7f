/*
 * Carries a merchant id and pin together with a super-merchant id and key, each bound to the JSON
 * key named in its @SerializedName. Instances come either from Gson through the empty constructor
 * or from the four-argument constructor, and the accessors read and write the fields directly,
 * with no validation.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

public class MerchantRegistrationData {
    @SerializedName("merchantId")
    private String merchantId;
    @SerializedName("merchantPin")
    private String merchantPin;
    /**
     * An int, so a missing superMerchantId key leaves 0, while the three String fields stay null.
     */
    @SerializedName("superMerchantId")
    private int superMerchantId;
    @SerializedName("superMerchantSkey")
    private String superMerchantSkey;

    public MerchantRegistrationData() {
    }

    /**
     * The arguments go in field order. merchantId and merchantPin are both Strings, so swapping
     * them compiles unnoticed and sends each value under the other's JSON key.
     */
    public MerchantRegistrationData(String merchantId, String merchantPin, int superMerchantId, String superMerchantSkey) {
        this.merchantId = merchantId;
        this.merchantPin = merchantPin;
        this.superMerchantId = superMerchantId;
        this.superMerchantSkey = superMerchantSkey;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantPin() {
        return merchantPin;
    }

    public void setMerchantPin(String merchantPin) {
        this.merchantPin = merchantPin;
    }

    public int getSuperMerchantId() {
        return superMerchantId;
    }

    public void setSuperMerchantId(int superMerchantId) {
        this.superMerchantId = superMerchantId;
    }

    public String getSuperMerchantSkey() {
        return superMerchantSkey;
    }

    public void setSuperMerchantSkey(String superMerchantSkey) {
        this.superMerchantSkey = superMerchantSkey;
    }

    @Override
    public String toString() {
        return "MerchantRegistrationData{" +
                "merchantId='" + merchantId + '\'' +
                ", merchantPin='" + merchantPin + '\'' +
                ", superMerchantId=" + superMerchantId +
                ", superMerchantSkey='" + superMerchantSkey + '\'' +
                '}';
    }
}

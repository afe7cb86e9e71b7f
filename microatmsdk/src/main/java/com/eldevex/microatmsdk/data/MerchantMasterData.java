/*
 * Gson reads only the id key of the merchant object; other keys in the JSON are ignored, and a
 * missing id leaves 0.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in merchant. Only its numeric id is used (as the merchant id of later requests).
 */
public class MerchantMasterData {
    @SerializedName("id")
    private int id;

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return "MerchantMasterData{" +
                "id=" + id +
                '}';
    }
}

/*
 * Wraps a KeysResponseModel under the data key together with the inherited status, message and
 * statusCode; data stays null if the JSON lacks it.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Server answer of the key request (TMK and IPEK).
 */
public class KeysResponse extends GeneralResponse {
    @SerializedName("data")
    private KeysResponseModel data;

    public KeysResponseModel getData() {
        return data;
    }

    @Override
    public String toString() {
        return "KeysResponse{" + super.toString() + ", data=" + data + '}';
    }
}

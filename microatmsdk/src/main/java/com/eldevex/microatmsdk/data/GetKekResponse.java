/*
 * Pairs the common status fields with a GetKekResponseModel read from the data key; toString nests
 * the inherited text inside its own braces.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Server answer of the KEK request.
 */
public class GetKekResponse extends GeneralResponse {
    @SerializedName("data")
    private GetKekResponseModel data;

    public GetKekResponseModel getData() {
        return data;
    }

    @Override
    public String toString() {
        return "GetKekResponse{" + super.toString() + ", data=" + data + '}';
    }
}

/*
 * Gson fills all four fields from the lookup answer, but only authToken has a getter. service,
 * minAmount and maxAmount appear only in toString.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * The limits of one service and the auth token that later payment requests carry.
 */
public class TxnLimitsRespModel {
    @SerializedName("authToken")
    private String authToken;
    @SerializedName("service")
    private String service;
    /**
     * Primitive doubles, so limits missing from the JSON read as 0.0.
     */
    @SerializedName("minAmount")
    private double minAmount;
    @SerializedName("maxAmount")
    private double maxAmount;

    public String getAuthToken() {
        return authToken;
    }

    @Override
    public String toString() {
        return "TxnLimitsRespModel{" +
                "authToken='" + authToken + '\'' +
                ", service='" + service + '\'' +
                ", minAmount=" + minAmount +
                ", maxAmount=" + maxAmount +
                '}';
    }
}

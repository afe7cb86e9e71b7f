/*
 * Holds the EMV/AID parameter answer as Gson reads it from JSON. It has getters only, so the
 * object is filled solely by deserialization and is only read afterwards.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * EMV terminal parameters and the AIDs to load, each a hex TLV string. Gson fills aids with an
 * ArrayList, which DownloadAidActivity relies on when it casts the list.
 */
public class EmvAidParamsRespModel {
    @SerializedName("emvParams")
    private String emvParams;
    /**
     * Null when the answer has no aids key.
     */
    @SerializedName("aids")
    private List<String> aids;

    public String getEmvParams() {
        return emvParams;
    }

    public List<String> getAids() {
        return aids;
    }

    @Override
    public String toString() {
        return "EmvAidParamsRespModel{" +
                "emvParams='" + emvParams + '\'' +
                ", aids=" + aids +
                '}';
    }
}

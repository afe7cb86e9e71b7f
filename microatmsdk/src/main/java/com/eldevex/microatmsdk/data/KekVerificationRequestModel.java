/*
 * Built through setters and sent as JSON to report the reader's KEK result. It has no getters, so
 * its fields are only reached by Gson's reflective serialization and by Java serialization.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reports whether the reader accepted a KEK ("success" or "fail"). Serializable because it is
 * handed to the next screen as an intent extra.
 */
public class KekVerificationRequestModel implements Serializable {
    @SerializedName("kekHistoryId")
    private int kekHistoryId;
    @SerializedName("userId")
    private int userId;
    /**
     * Any string is accepted here; nothing in the class limits it to the two values.
     */
    @SerializedName("status")
    private String status;

    public void setKekHistoryId(int kekHistoryId) {
        this.kekHistoryId = kekHistoryId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

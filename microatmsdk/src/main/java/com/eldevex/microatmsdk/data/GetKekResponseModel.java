/*
 * Holds a KEK response mapped from JSON by the @SerializedName keys, exposing the returned key
 * text and its history id through plain getters and setters.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

public class GetKekResponseModel {
    @SerializedName("userId")
    private int userId;

    @SerializedName("mposSerialNo")
    private String mposSerialNo;

    /**
     * Kept exactly as the received string; no decoding or format check happens here.
     */
    @SerializedName("kek")
    private String kek;

    /**
     * A primitive int, so if the key is absent it keeps the default 0, which cannot be told apart
     * from a real id of 0.
     */
    @SerializedName("kekHistoryId")
    private int kekHistoryId;

    public GetKekResponseModel() {
    }

    public GetKekResponseModel(int userId, String mposSerialNo, String kek, int kekHistoryId) {
        this.userId = userId;
        this.mposSerialNo = mposSerialNo;
        this.kek = kek;
        this.kekHistoryId = kekHistoryId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getMposSerialNo() {
        return mposSerialNo;
    }

    public void setMposSerialNo(String mposSerialNo) {
        this.mposSerialNo = mposSerialNo;
    }

    public String getKek() {
        return kek;
    }

    public void setKek(String kek) {
        this.kek = kek;
    }

    public int getKekHistoryId() {
        return kekHistoryId;
    }

    public void setKekHistoryId(int kekHistoryId) {
        this.kekHistoryId = kekHistoryId;
    }


    /**
     * Prints the kek value in full along with the other fields.
     */
    @Override
    public String toString() {
        return "GetKekResponseModel{" +
                "userId=" + userId +
                ", mposSerialNo='" + mposSerialNo + '\'' +
                ", kek='" + kek + '\'' +
                ", kekHistoryId=" + kekHistoryId +
                '}';
    }
}

/*
 * Carries the card data of one transaction as a write-only bean. Each field is filled through its
 * setter, and Gson turns the object into JSON under the names given by @SerializedName. Those
 * names, not the Java field names, make up the wire format. Nothing reads the fields back except
 * toString.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * The card as read by the reader, sent as "cardDetails" in a payment request. pin and newPin are
 * PIN blocks in hex; newPin is set only for PIN change and PIN reset.
 */
public class CardDetails {
    @SerializedName("cardNumber")
    private String cardNumber;
    @SerializedName("pansn")
    private String pansn;
    @SerializedName("track2Data")
    private String track2Data;
    @SerializedName("chipData")
    private String chipData;
    @SerializedName("posEntryMode")
    private String posEntryMode;
    @SerializedName("expiryDate")
    private String expiryDate;
    /**
     * A primitive double, so Gson still writes an amount that was never set, as 0.0, instead of
     * leaving it out.
     */
    @SerializedName("amount")
    private double amount;
    @SerializedName("pin")
    private String pin;
    @SerializedName("newPin")
    private String newPin;

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setPansn(String pansn) {
        this.pansn = pansn;
    }

    public void setTrack2Data(String track2Data) {
        this.track2Data = track2Data;
    }

    public void setChipData(String chipData) {
        this.chipData = chipData;
    }

    public void setPosEntryMode(String posEntryMode) {
        this.posEntryMode = posEntryMode;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setNewPin(String newPin) {
        this.newPin = newPin;
    }

    /**
     * Concatenates every field in declaration order; a field that was never set shows as the text
     * null.
     */
    @Override
    public String toString() {
        return "CardDetails{" +
                "cardNumber='" + cardNumber + '\'' +
                ", pansn='" + pansn + '\'' +
                ", track2Data='" + track2Data + '\'' +
                ", chipData='" + chipData + '\'' +
                ", posEntryMode='" + posEntryMode + '\'' +
                ", expiryDate='" + expiryDate + '\'' +
                ", amount=" + amount +
                ", pin='" + pin + '\'' +
                ", newPin='" + newPin + '\'' +
                '}';
    }
}

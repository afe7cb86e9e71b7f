/*
 * Gson fills an entry from JSON, and Android's Parcel carries it across to the host app.
 * writeToParcel and the Parcel constructor handle the four fields in the same order: date,
 * txnType, amount, narration.
 */
package com.eldevex.microatmsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One mini-statement entry: date "dd/MM/yyyy", txnType "CR" or "DR", amount and narration.
 * Parcelable because the entries go back to the host app in the LIST result extra; the getters
 * are for the host.
 */
public class MiniStatementModel implements Parcelable {
    @SerializedName("date")
    private String date;
    @SerializedName("txnType")
    private String txnType;
    @SerializedName("amount")
    private double amount;
    @SerializedName("narration")
    private String narration;

    /**
     * Parcel uses CREATOR to rebuild entries, and arrays of entries through newArray; Parcelable
     * requires its name and its static final form.
     */
    public static final Creator<MiniStatementModel> CREATOR = new Creator<MiniStatementModel>() {
        @Override
        public MiniStatementModel createFromParcel(Parcel in) {
            return new MiniStatementModel(in);
        }

        @Override
        public MiniStatementModel[] newArray(int size) {
            return new MiniStatementModel[size];
        }
    };

    /**
     * Gives an empty entry, with every field null or 0; Gson uses a no-argument constructor when
     * one exists.
     */
    public MiniStatementModel() {
    }

    /**
     * The reads must follow the write order of writeToParcel exactly. A new field has to go at the
     * same position in both methods, or every later value is read from the wrong bytes.
     */
    protected MiniStatementModel(Parcel in) {
        date = in.readString();
        txnType = in.readString();
        amount = in.readDouble();
        narration = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(txnType);
        dest.writeDouble(amount);
        dest.writeString(narration);
    }

    /**
     * 0 means the entry holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getDate() {
        return date;
    }

    public String getTxnType() {
        return txnType;
    }

    public double getAmount() {
        return amount;
    }

    public String getNarration() {
        return narration;
    }

    @Override
    public String toString() {
        return "MiniStatementModel{" +
                "date='" + date + '\'' +
                ", txnType='" + txnType + '\'' +
                ", amount=" + amount +
                ", narration='" + narration + '\'' +
                '}';
    }
}

package com.mosambee.lib;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.ReadCardResult;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the card-payment SDK's MosCallback: a plain, synchronous card sale on the simulated
 * reader ({@link Controler}), no payment network. The sale is approved when the card is read and
 * {@link #initialise} was given a user id and password.
 */
public class MosCallback {

    private static final AtomicLong LAST_ID = new AtomicLong(System.currentTimeMillis());
    /** Names of the reader's card types 1 (mag), 2 (IC) and 3 (RF). */
    private static final String[] CARD_TYPES = {"", "Mag Card", "IC Card", "RF Card"};

    private String userId;
    private String password;
    private TransactionResult listener;

    public MosCallback(Context context) {
    }

    public void setMP63FormatID(int formatId) {
    }

    public void initialise(String userId, String password, TransactionResult listener) {
        this.userId = userId;
        this.password = password;
        this.listener = listener;
    }

    public void initializeSignatureView(FrameLayout container, String color1, String color2) {
    }

    public void initialiseFields(String transactionType, String mobileNumber, String hashSeed, boolean flag,
            String arg5, String merchantRef, String connection, String arg8, String arg9) {
    }

    public void setInternalUi(Activity activity, boolean internalUi) {
    }

    /**
     * Reads the card (sale of {@code amount}) and reports to the listener given to
     * {@link #initialise}: onCommand("Insert card"), onCommand("Processing"), then onResult.
     */
    public void processTransaction(String txnId, String txnId2, double amount, double latitude,
            String terminalId, Currency currency) {
        listener.onCommand("Insert card");
        ReadCardParam param = new ReadCardParam();
        param.setTransType(CommEnum.TRANSTYPE.FUNC_SALE);
        param.setAmount(Math.round(amount * 100));
        ReadCardResult card = Controler.ReadCard(param);
        listener.onCommand("Processing");

        boolean initialised = userId != null && !userId.isEmpty() && password != null && !password.isEmpty();
        boolean cardRead = card.commResult == CommEnum.COMMRET.NOERROR && card.cardType >= 1 && card.cardType <= 3;
        String amountText = String.format(Locale.ROOT, "%.2f", amount);

        Map<String, String> data = new LinkedHashMap<>();
        data.put("cardNumber", cardRead ? mask(card.pan) : "");
        data.put("amount", amountText);
        data.put("txnId", txnId);
        data.put("cardType", cardRead ? CARD_TYPES[card.cardType] : "");
        String json = new Gson().toJson(data);

        ResultData result;
        if (initialised && cardRead) {
            result = new ResultData(true, "00", "Approved", "MSB" + LAST_ID.incrementAndGet(), amountText, json);
        } else {
            result = new ResultData(false, "01", initialised ? "Card read failed" : "Not initialised", "",
                    amountText, json);
        }
        listener.onResult(result);
    }

    /** First 6 + XXXXXX + last 4 digits. */
    private static String mask(String pan) {
        if (pan == null || pan.length() < 10) {
            return pan == null ? "" : pan;
        }
        return pan.substring(0, 6) + "XXXXXX" + pan.substring(pan.length() - 4);
    }
}

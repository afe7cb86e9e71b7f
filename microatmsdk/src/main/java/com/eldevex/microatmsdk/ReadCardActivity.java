/*
 * Reads one card on the connected card terminal and passes the result on to the next step of a
 * transaction. onCreate copies the transaction extras from the launching intent into fields. If
 * the terminal is connected, it then runs Controler.ReadCard with the shared
 * AppState.readCardParam off the main thread and handles the result back on it. A successful
 * magnetic, chip or RF read fills a CardDetails and stores it in AppState.cardDetails. When a PIN
 * KSN came back, InputPinActivity follows for TYPE CHANGE_PIN or PIN_RESET and PostDataActivity
 * for any other TYPE, with every field re-sent as extras. Cancel, insert-chip, timeout and
 * read-error results end in a toast or an alert instead.
 */
package com.eldevex.microatmsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldevex.microatmsdk.data.CardDetails;
import com.eldevex.microatmsdk.utils.Constants;
import com.eldevex.microatmsdk.utils.Utils;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.ReadCardResult;

import garteto.AppState;

/**
 * Reads a card with AppState.readCardParam, gathers the returned fields into a CardDetails, and
 * routes on TYPE to PIN entry or straight to posting.
 */
public class ReadCardActivity extends Activity {

    private Context context;
    private ProgressBar progressBar;
    private TextView statusView, statusUpdateView;
    /**
     * Extras from the launching intent, kept to be forwarded under the same keys to
     * InputPinActivity or PostDataActivity; onCreate replaces mobileNumber, amount and remarks
     * with an empty string whenever Utils.isValidString rejects them.
     */
    private String superMerchantId, merchantUserId, merchantPassword, mobileNumber, amount, remarks;
    private String txnId, imei;
    private boolean amountEditable = false;

    private double latitude, longitude;
    /**
     * Transaction kind read from TYPE; it decides whether AMOUNT must parse as a number and which
     * activity follows a read that returns a PIN KSN.
     */
    private int type;
    /**
     * Created on the first successful read and published as AppState.cardDetails only after all
     * card fields have been copied into it.
     */
    private CardDetails cardDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.microatm_keyinjection_screen);
        context = this;
        Utils.logD("onCreate");

        Intent intent = getIntent();
        // With no intent every field keeps its Java default: null strings, zero coordinates, type
        // 0 and amountEditable false.
        if (intent != null) {
            superMerchantId = intent.getStringExtra("SUPER_MERCHANTID");
            merchantUserId = intent.getStringExtra("MERCHANT_USERID");
            merchantPassword = intent.getStringExtra("MERCHANT_PASSWORD");

            mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
            if (!Utils.isValidString(mobileNumber)) {
                mobileNumber = "";
            }

            amount = intent.getStringExtra("AMOUNT");
            // A rejected AMOUNT becomes "", so the amount check later parses "" instead of the raw
            // extra; Double.parseDouble("") throws NumberFormatException and ends in the Invalid
            // Amount alert.
            if (!Utils.isValidString(amount)) {
                amount = "";
            }

            remarks = intent.getStringExtra("REMARKS");
            if (!Utils.isValidString(remarks)) {
                remarks = "";
            }

            txnId = intent.getStringExtra("TXN_ID");
            imei = intent.getStringExtra("IMEI");

            amountEditable = intent.getBooleanExtra("AMOUNT_EDITABLE", false);

            latitude = intent.getDoubleExtra("LATITUDE", 0.0);
            longitude = intent.getDoubleExtra("LONGITUDE", 0.0);
            // A launch without TYPE is treated as a cash withdrawal, so it still needs an AMOUNT
            // that parses as a number.
            type = intent.getIntExtra("TYPE", Constants.CASH_WITHDRAWAL);
        }

        progressBar = findViewById(R.id.progress_bar);
        statusView = findViewById(R.id.tv_status);
        statusView.setText("Read Card");

        statusUpdateView = findViewById(R.id.tv_status_update);

        // Without a connected terminal no read is attempted and the screen closes at once.
        if (Controler.posConnected()) {
            // ReadCard waits for the card on a background thread; its result is handled on the
            // main thread.
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() { public void run() {
                Utils.logD("read card morefun");

                final ReadCardResult cardResult = Controler.ReadCard(AppState.readCardParam);
                runOnUiThread(new Runnable() { public void run() {

                // A communication failure closes the screen with only a log line; cardType is not
                // examined in that case.
                if (!cardResult.commResult.equals(CommEnum.COMMRET.NOERROR)) {
                    Utils.logD("Constants.ERROR_READ_ERROR");
                    finish();
                } else {
                    // Card data and PIN block are only logged as present or absent
                    Utils.logD("StartEmv cardType:" + cardResult.cardType);
                    Utils.logD("StartEmv pan:" + Utils.isValidString(cardResult.pan));
                    Utils.logD("StartEmv pinBlock:" + Utils.isValidString(cardResult.pinblock));
                    Utils.logD("StartEmv expData:" + Utils.isValidString(cardResult.expData));
                    Utils.logD("StartEmv pansn:" + cardResult.pansn);
                    Utils.logD("StartEmv track2:" + Utils.isValidString(cardResult.track2));
                    Utils.logD("StartEmv track3:" + Utils.isValidString(cardResult.track3));
                    Utils.logD("StartEmv icdata:" + Utils.isValidString(cardResult.icData));

                    // A cardType with no case here falls out of the switch with no message and
                    // leaves the screen open.
                    switch (cardResult.cardType) {
                        case 0: {
                            Utils.showToast(context, getString(R.string.user_cancel));
                            finish();
                            break;
                        }
                        case 1:
                        case 2:
                        case 3: {
                            StringBuilder detailStr = new StringBuilder();

                            if (cardResult.cardType == 1) {
                                detailStr.append("\n" + "cardType:Mag Card");
                            } else if (cardResult.cardType == 2) {
                                detailStr.append("\n" + "cardType:IC Card");
                            } else if (cardResult.cardType == 3) {
                                detailStr.append("\n" + "cardType:RF Card");
                            }

                            // The null check reuses an existing CardDetails, but each onCreate
                            // reaches this point at most once, so in practice a fresh object is
                            // built here.
                            if (cardDetails == null) {
                                cardDetails = new CardDetails();
                            }

                            String pan = cardResult.pan;
                            // Each card field is copied only when Utils.isValidString accepts it,
                            // so a field this read did not return keeps whatever CardDetails holds
                            // by default.
                            if (Utils.isValidString(pan)) {
                                cardDetails.setCardNumber(pan);
                            }

                            String pansn = cardResult.pansn;
                            if (Utils.isValidString(pansn)) {
                                cardDetails.setPansn(pansn);
                            }


                            String track2 = cardResult.track2;
                            if (Utils.isValidString(track2)) {
                                cardDetails.setTrack2Data(track2);
                            }

                            String icData = cardResult.icData;
                            if (Utils.isValidString(icData)) {
                                cardDetails.setChipData(icData);
                            }

                            // Only magnetic (1) and IC (2) reads set an entry mode; an RF read (3)
                            // leaves it unset.
                            if (cardResult.cardType == 1) {
                                cardDetails.setPosEntryMode("801");
                            } else if (cardResult.cardType == 2) {
                                cardDetails.setPosEntryMode("051");
                            }

                            String expData = cardResult.expData;
                            if (Utils.isValidString(expData)) {
                                cardDetails.setExpiryDate(expData);
                            }

                            // Types 2 and 3 carry an amount, so AMOUNT must then parse as a
                            // number; a missing or non-numeric AMOUNT goes back as an error.
                            if (type == Constants.CASH_WITHDRAWAL || type == Constants.CASH_DEPOSIT) {
                                // For example, AMOUNT "150.50" parses to 150.5 and is stored with
                                // setAmount; for other types the amount is never parsed or set.
                                double cardTransAmt = 0.0;
                                try {
                                    cardTransAmt = Double.parseDouble(amount);
                                } catch (NumberFormatException e) {
                                    Utils.showSimpleAlert(ReadCardActivity.this, "Invalid Amount", true);
                                    // This break leaves the whole switch, so PIN handling,
                                    // navigation and the AppState update are all skipped and the
                                    // screen stays open behind the alert.
                                    break;
                                }
                                cardDetails.setAmount(cardTransAmt);
                            }

                            String pinblock = cardResult.pinblock;
                            if (Utils.isValidString(pinblock)) {
                                cardDetails.setPin(pinblock);
                            }

                            // The magnetic KSN is forwarded as received, even when empty; only the
                            // PIN KSN decides whether the flow moves on.
                            String magksn = cardResult.mag_ksn;
                            String pinksn = cardResult.pin_ksn;

                            // With no valid PIN KSN neither activity starts and this screen is not
                            // finished; the details are only logged and stored below.
                            if (Utils.isValidString(pinksn)) {

                                if (type == Constants.CHANGE_PIN || type == Constants.PIN_RESET) {
                                    Intent intent = new Intent(context, InputPinActivity.class);
                                    // FORWARD_RESULT hands this activity's result target to the
                                    // new one, so the activity that started ReadCardActivity
                                    // receives its result from the PIN screen after this one
                                    // finishes.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

                                    intent.putExtra("SUPER_MERCHANTID", superMerchantId);
                                    intent.putExtra("MERCHANT_USERID", merchantUserId);
                                    intent.putExtra("MERCHANT_PASSWORD", merchantPassword);
                                    intent.putExtra("MOBILE_NUMBER", mobileNumber);
                                    intent.putExtra("AMOUNT", amount);
                                    intent.putExtra("AMOUNT_EDITABLE", amountEditable);
                                    intent.putExtra("REMARKS", remarks);
                                    intent.putExtra("TXN_ID", txnId);
                                    intent.putExtra("IMEI", imei);

                                    intent.putExtra("LATITUDE", latitude);
                                    intent.putExtra("LONGITUDE", longitude);

                                    intent.putExtra("TYPE", type);
                                    intent.putExtra("PIN_KSN", pinksn);
                                    intent.putExtra("MAG_KSN", magksn);
                                    // Only the PIN screen receives the PAN as PIN_PAN;
                                    // PostDataActivity is sent no PAN extra.
                                    intent.putExtra("PIN_PAN", pan);

                                    startActivity(intent);
                                    finish();
                                } else {

                                    Intent intent = new Intent(context, PostDataActivity.class);
                                    // FORWARD_RESULT here lets the posting screen answer the
                                    // original caller directly, since this screen finishes right
                                    // after starting it.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

                                    intent.putExtra("SUPER_MERCHANTID", superMerchantId);
                                    intent.putExtra("MERCHANT_USERID", merchantUserId);
                                    intent.putExtra("MERCHANT_PASSWORD", merchantPassword);
                                    intent.putExtra("MOBILE_NUMBER", mobileNumber);
                                    intent.putExtra("AMOUNT", amount);
                                    intent.putExtra("AMOUNT_EDITABLE", amountEditable);
                                    intent.putExtra("REMARKS", remarks);
                                    intent.putExtra("TXN_ID", txnId);
                                    intent.putExtra("IMEI", imei);

                                    intent.putExtra("LATITUDE", latitude);
                                    intent.putExtra("LONGITUDE", longitude);

                                    intent.putExtra("TYPE", type);
                                    intent.putExtra("PIN_KSN", pinksn);
                                    intent.putExtra("MAG_KSN", magksn);


                                    startActivity(intent);
                                    finish();
                                }
                            }

                            // The summary logs card data only as present or absent, but logs pansn
                            // and all four KSN values in full.
                            detailStr.append("\n" + "pan:" + Utils.isValidString(cardResult.pan));
                            detailStr.append("\n" + "pansn:" + cardResult.pansn);
                            detailStr.append("\n" + "pinBlock:" + Utils.isValidString(cardResult.pinblock));
                            detailStr.append("\n" + "track2:" + Utils.isValidString(cardResult.track2));
                            detailStr.append("\n" + "track3:" + Utils.isValidString(cardResult.track3));
                            detailStr.append("\n" + "icData:" + Utils.isValidString(cardResult.icData));
                            detailStr.append("\n" + "expData:" + Utils.isValidString(cardResult.expData));
                            detailStr.append("\n" + "ksn:" + cardResult.ksn);
                            detailStr.append("\n" + "mac_ksn:" + cardResult.mac_ksn);
                            detailStr.append("\n" + "mag_ksn:" + cardResult.mag_ksn);
                            detailStr.append("\n" + "pin_ksn:" + cardResult.pin_ksn);
                            Utils.logD(detailStr.toString());
                            // This runs later in the same main-thread task as startActivity, and a
                            // started activity's onCreate only runs in a later main-thread
                            // message, so the next screen already sees this CardDetails.
                            AppState.cardDetails = cardDetails;
                            break;
                        }
                        case 4: {
                            // Type 4 shows the insert-chip-card toast and closes the screen, so
                            // the caller must start a new read.
                            Utils.showToast(context, getString(R.string.need_insert_iccard));
                            Utils.logD("Need insert icacrd");
                            finish();
                            break;
                        }
                        case 5: {
                            Utils.logD("CommEnum.SWIPECARDTYPE.TIMEOVER");
                            // Timeout and read error show an alert with the flag true; this code
                            // calls no finish for them.
                            Utils.showSimpleAlert(ReadCardActivity.this, getString(R.string.timeout), true);
                            break;
                        }
                        case 6: {
                            Utils.logD("read error");
                            Utils.showSimpleAlert(ReadCardActivity.this, getString(R.string.read_error), true);
                            break;
                        }
                    }
                }
                }});
            }});
        } else {
            // The user sees a toast, and because the screen finishes right away, no result is set
            // here.
            Utils.showToast(context, "Device not connected");
            finish();
        }
    }//END onCreate
}

/*
 * Collects a cardholder PIN on the connected card reader and passes the transaction on to
 * PostDataActivity. onCreate copies the transaction extras from the launching intent into fields,
 * records the incoming PIN KSN in AppState, then asks the reader for a PIN. On success the pin
 * block goes into AppState.cardDetails, and the same extras, with the reader's new PIN KSN in
 * place of the incoming one, are forwarded to the next screen. A cancel, a timeout or a
 * communication failure ends in an alert instead, and without a reader connection the screen
 * closes at once.
 */
package com.eldevex.microatmsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldevex.microatmsdk.utils.Constants;
import com.eldevex.microatmsdk.utils.Utils;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.InputPinResult;
import com.mf.mpos.util.Misc;

import garteto.AppState;

public class InputPinActivity extends Activity {

    private ProgressBar progressBar;
    private Context context;
    private TextView statusText, statusUpdateText;
    private String superMerchantId;
    private String merchantUserId;
    private String merchantPassword;
    private String mobileNumber;
    private String amount;
    private String remarks;
    private String txnId;
    private String imei;
    private boolean amountEditable = false;
    private double latitude, longitude;
    private int type;
    /**
     * KSN received from the previous screen; it is kept only in AppState.oldPinKsn, because the
     * next screen gets the KSN the reader returns with the new pin block.
     */
    private String pinKsn;
    /**
     * Read from the PIN_PAN extra and handed to Controler.InputPin with the PIN request.
     */
    private String pan;
    private String magKsn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.microatm_keyinjection_screen);
        context = this;
        Utils.logD("onCreate");

        Intent intent = getIntent();
        if (intent != null) {
            superMerchantId = intent.getStringExtra("SUPER_MERCHANTID");
            merchantUserId = intent.getStringExtra("MERCHANT_USERID");
            merchantPassword = intent.getStringExtra("MERCHANT_PASSWORD");
            mobileNumber = intent.getStringExtra("MOBILE_NUMBER");

            // Mobile number, amount and remarks become empty strings when invalid, so the next
            // screen never gets null for them; txnId, imei and the KSN and PAN extras pass through
            // as read and may be null.
            if (!Utils.isValidString(mobileNumber)) {
                mobileNumber = "";
            }

            amount = intent.getStringExtra("AMOUNT");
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
            // Location defaults to 0 and the transaction type to Constants.CASH_WITHDRAWAL when
            // the caller omits those extras.
            latitude = intent.getDoubleExtra("LATITUDE", 0);
            longitude = intent.getDoubleExtra("LONGITUDE", 0);
            type = intent.getIntExtra("TYPE", Constants.CASH_WITHDRAWAL);
            pinKsn = intent.getStringExtra("PIN_KSN");
            pan = intent.getStringExtra("PIN_PAN");
            magKsn = intent.getStringExtra("MAG_KSN");
        }

        progressBar = findViewById(R.id.progress_bar);
        statusText = findViewById(R.id.tv_status);

        statusText.setText("Input Pin");

        statusUpdateText = findViewById(R.id.tv_status_update);

        if (Controler.posConnected()) {
            statusText.setText("Enter Pin");
            // Saved before the reader issues a new KSN, so the earlier value stays reachable after
            // this screen forwards the replacement.
            AppState.oldPinKsn = pinKsn;
            // The PIN entry waits for the cardholder on a background thread; its result is handled
            // on the UI thread.
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                public void run() {
                    // Blocks this worker thread until the reader reports a key result or the
                    // communication fails; the two byte arguments are passed through as given.
                    final InputPinResult inputPinRes = Controler.InputPin((byte)0x06, (byte)0x1e, pan);
                    runOnUiThread(new Runnable() { public void run() {
                    // keyType is examined only after a NOERROR result; a key type other than OK,
                    // CANCEL or TIMEOUT matches no branch, so no alert appears and the screen
                    // stays open.
                    if (inputPinRes.commResult == CommEnum.COMMRET.NOERROR) {
                        if (inputPinRes.keyType.equals(CommEnum.POSKEYTYPE.OK)) {
                            String pinBlock = Misc.hex2asc(inputPinRes.pinBlock);
                            // The pin block travels to later screens through shared AppState
                            // rather than the intent, and the log records only whether it is a
                            // valid string, never its value.
                            AppState.cardDetails.setNewPin(pinBlock);
                            Utils.logD("Newpinblock:" + Utils.isValidString(pinBlock));

                            //move next activity
                            String newPinKsn = Misc.hex2asc(inputPinRes.pinKsn);
                            Intent intent = new Intent(context, PostDataActivity.class);
                            // FORWARD_RESULT hands the duty of returning a result to this screen's
                            // caller on to PostDataActivity, so calling finish() next does not
                            // break the result chain.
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
                            // The reader's KSN for this pin block replaces the one received,
                            // keeping the pin block and its KSN in step.
                            intent.putExtra("PIN_KSN", newPinKsn);
                            intent.putExtra("MAG_KSN", magKsn);
                            startActivity(intent);
                            finish();
                        } else if (inputPinRes.keyType.equals(CommEnum.POSKEYTYPE.CANCEL)) {
                            Utils.logD(getString(R.string.user_cancel));
                            Utils.showSimpleAlert(InputPinActivity.this, getString(R.string.user_cancel), true);
                        } else if (inputPinRes.keyType.equals(CommEnum.POSKEYTYPE.TIMEOUT)) {
                            Utils.logD(getString(R.string.timeout));
                            Utils.showSimpleAlert(InputPinActivity.this, getString(R.string.timeout), true);
                        }
                    } else {
                        if (inputPinRes.commResult == CommEnum.COMMRET.TIMEOUT) {
                            Utils.logD(getString(R.string.timeout));
                        }
                        // A communication timeout shows the timeout message; every other failure
                        // is reported as a connection failure.
                        Utils.showSimpleAlert(InputPinActivity.this, getString(inputPinRes.commResult == CommEnum.COMMRET.TIMEOUT
                                ? R.string.timeout : R.string.toast_connect_fail), true);
                    }
                    }});
                }
            });
        } else {
            // Without a connected reader no PIN can be taken, so the screen closes right after the
            // toast.
            Utils.showToast(context, "Device not connected");
            finish();
        }
    }
}

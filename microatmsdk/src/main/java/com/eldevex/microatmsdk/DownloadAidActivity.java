/*
 * Runs as a single onCreate pass: the caller's extras are read into fields, then the reader
 * connection decides the path. With a reader connected, a background runnable loads the AIDs and
 * hands the same extras to ClearCapkActivity. When the AID list check fails, only an alert appears
 * and the activity stays open. With no reader, the screen closes at once.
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
import com.google.gson.Gson;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.ICAidResult;
import com.mf.mpos.util.Misc;

import java.util.ArrayList;

import garteto.AppState;

/**
 * Loads each AID from AppState.emvAidParams into the connected reader, records a timestamp, then
 * forwards the caller's extras to ClearCapkActivity.
 */
public class DownloadAidActivity extends Activity {
    private Context appContext;
    private ProgressBar progressBar;
    private TextView statusText;
    private TextView statusUpdateText;

    private String superMerchantId;
    private String merchantUserId;
    private String merchantPassword;
    private String mobileNumber;
    private String amount;
    private String remarks;
    private String txnId;
    private String imei;
    private boolean amountEditable = false;
    private double latitude;
    private double longitude;
    private int type;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.microatm_keyinjection_screen);

        this.appContext = this;
        Utils.logD("onCreate");

        // Extras are copied into fields before the runnable is queued, because the runnable reads
        // these fields later when it builds the next intent.
        Intent intent = getIntent();
        if (intent != null) {
            superMerchantId = intent.getStringExtra("SUPER_MERCHANTID");
            merchantUserId = intent.getStringExtra("MERCHANT_USERID");
            merchantPassword = intent.getStringExtra("MERCHANT_PASSWORD");

            mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
            // Any value that Utils.isValidString rejects is replaced with an empty string.
            // MOBILE_NUMBER, AMOUNT and REMARKS are therefore forwarded as "" rather than the
            // rejected value.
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

            // Unlike the fields above, txnId and imei get no fallback. getStringExtra returns null
            // when a key is absent, so null can be forwarded as is.
            txnId = intent.getStringExtra("TXN_ID");
            imei = intent.getStringExtra("IMEI");

            // Absent extras fall back to false, 0.0 and 0.0, and TYPE falls back to
            // Constants.CASH_WITHDRAWAL, so a caller that omits TYPE gets a cash withdrawal.
            amountEditable = intent.getBooleanExtra("AMOUNT_EDITABLE", false);
            latitude = intent.getDoubleExtra("LATITUDE", 0.0);
            longitude = intent.getDoubleExtra("LONGITUDE", 0.0);
            type = intent.getIntExtra("TYPE", Constants.CASH_WITHDRAWAL);
        }

        progressBar = findViewById(R.id.progress_bar);
        statusText = findViewById(R.id.tv_status);
        statusText.setText("Download AID");
        statusUpdateText = findViewById(R.id.tv_status_update);

        // The check runs once, at creation. A reader that disconnects after this point is not
        // rechecked before the loop starts.
        if (Controler.posConnected()) {
            // The reader calls run on a background thread, off the UI thread.
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // If Utils.isValidArrayList rejects the AID list, nothing is loaded and the
                    // error goes back to the caller.
                    if (Utils.isValidArrayList((ArrayList<String>) AppState.emvAidParams.getAids())) {
                        // getAids() is called again for the size and for each element. With three
                        // AIDs, indexes 0, 1 and 2 are loaded in order, and the list must not
                        // change during the loop.
                        for (int i = 0; i < AppState.emvAidParams.getAids().size(); i++) {
                            String aid = AppState.emvAidParams.getAids().get(i);
                            Utils.logD("Aid value  (" + i + ") : " + aid);
                            // Each AID passes through Misc.asc2hex before it is added. Results are
                            // only logged, so a failed add stops neither the loop nor the move to
                            // the next step.
                            ICAidResult result = Controler.ICAidManage(CommEnum.ICAIDACTION.ADD, Misc.asc2hex(aid));
                            Utils.logD("Result (" + i + ") : " + result.toString());
                            Utils.logD("Comm Result (" + i + ") : " + result.commResult.toString());
                        }
                        // The timestamp under "DOWNLOAD_AID_PREF" is written even when some adds
                        // failed.
                        Utils.updateTimeStamp(appContext, "DOWNLOAD_AID_PREF");

                        Intent intent = new Intent(appContext, ClearCapkActivity.class);
                        // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target to
                        // ClearCapkActivity. The original caller still receives the final result
                        // even though finish() follows.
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
                        startActivity(intent);
                        finish();
                    } else {
                        // The alert is posted with runOnUiThread because the surrounding code runs
                        // on the serial executor's background thread, and dialogs must be shown
                        // from the main thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Utils.showSimpleAlert(DownloadAidActivity.this, getString(R.string.emv_config_missing), true);
                            }
                        });
                    }
                }
            });
        } else {
            // Without a connected reader, the activity shows a toast and finishes without starting
            // the next step.
            Utils.showToast(appContext, "Device not connected");
            // finish() follows the toast directly, so no AID is loaded and the caller gets
            // whatever result this activity holds when it closes.
            finish();
        }
    }
}

/*
 * Copies the transaction context from the launching intent and, while Controler.posConnected() is
 * true, applies the EMV parameter string from AppState.emvAidParams with Controler.SetEmvParamTlv
 * on AsyncTask's serial executor. A true return calls Utils.updateTimeStamp with the EMV_TAG_PREF
 * key and forwards every extra to DownloadAidActivity with FLAG_ACTIVITY_FORWARD_RESULT; a false
 * return only finishes. Blank parameters show an alert on the UI thread instead, and a
 * disconnected device shows a toast and finishes.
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
import com.mf.mpos.pub.Controler;

import garteto.AppState;

/**
 * Displays the status of the current process.
 * Sets the EMV parameters on the connected device, then continues with DownloadAidActivity.
 */

public class SetEmvTagActivity extends Activity {

    private Context context;
    private double latitude;
    private double longitude;
    private ProgressBar progressBar;
    private TextView statusText;
    private TextView statusUpdateText;
    private Gson gson = new Gson();

    private String superMerchantId;
    private String merchantUserId;
    private String merchantPassword;
    private String mobileNumber;
    private String amount;
    private String remarks;
    private String txnId;
    private String imei;
    /**
     * Defaults to Constants.CASH_WITHDRAWAL when the extra is absent and is only forwarded to the
     * next screen.
     */
    private int type;

    private boolean amountEditable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.microatm_keyinjection_screen);
        context = SetEmvTagActivity.this;
        Utils.logD("onCreate");

        Intent intent = getIntent();
        if (intent != null) {
            superMerchantId = intent.getStringExtra("SUPER_MERCHANTID");
            merchantUserId = intent.getStringExtra("MERCHANT_USERID");
            merchantPassword = intent.getStringExtra("MERCHANT_PASSWORD");
            mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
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
            // Forwarded as is, without any fallback, so a missing extra reaches
            // DownloadAidActivity as null.
            txnId = intent.getStringExtra("TXN_ID");
            imei = intent.getStringExtra("IMEI");
            amountEditable = intent.getBooleanExtra("AMOUNT_EDITABLE", false);
            latitude = intent.getDoubleExtra("LATITUDE", 0);
            longitude = intent.getDoubleExtra("LONGITUDE", 0);
            type = intent.getIntExtra("TYPE", Constants.CASH_WITHDRAWAL);
        }

        progressBar = findViewById(R.id.progress_bar);
        statusText = findViewById(R.id.tv_status);
        statusText.setText("Set EmvTag");
        statusUpdateText = findViewById(R.id.tv_status_update);

        // SERIAL_EXECUTOR is shared by the process, so this work waits behind any other AsyncTask
        // already queued on it.
        if (Controler.posConnected()) {
            // The device call runs on a background thread, off the main thread.
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // AppState.emvAidParams is dereferenced without a check, so it has to be set
                    // before this screen starts.
                    String emvParams = AppState.emvAidParams.getEmvParams();
                    // Empty parameters send the error back to the caller.
                    if (Utils.isValidString(emvParams)) {
                        // The boolean from SetEmvParamTlv alone decides between moving on and
                        // finishing.
                        boolean result = Controler.SetEmvParamTlv(emvParams);
                        Utils.logD("Emv : " + result);
                        if (result) {
                            // The timestamp is written only after a true result, so a failed
                            // setting leaves whatever EMV_TAG_PREF held before.
                            Utils.updateTimeStamp(context, "EMV_TAG_PREF");
                            Intent successIntent = new Intent(context, DownloadAidActivity.class);
                            // With FLAG_ACTIVITY_FORWARD_RESULT, DownloadAidActivity's result goes
                            // to this activity's caller instead of back here.
                            successIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            successIntent.putExtra("SUPER_MERCHANTID", superMerchantId);
                            successIntent.putExtra("MERCHANT_USERID", merchantUserId);
                            successIntent.putExtra("MERCHANT_PASSWORD", merchantPassword);
                            successIntent.putExtra("MOBILE_NUMBER", mobileNumber);
                            successIntent.putExtra("AMOUNT", amount);
                            successIntent.putExtra("AMOUNT_EDITABLE", amountEditable);
                            successIntent.putExtra("REMARKS", remarks);
                            successIntent.putExtra("TXN_ID", txnId);
                            successIntent.putExtra("IMEI", imei);
                            successIntent.putExtra("LATITUDE", latitude);
                            successIntent.putExtra("LONGITUDE", longitude);
                            successIntent.putExtra("TYPE", type);
                            startActivity(successIntent);
                            finish();
                        } else {
                            // A false result finishes without calling setResult, so the caller
                            // receives RESULT_CANCELED with no data.
                            finish();
                        }
                    } else {
                        // The alert is posted with runOnUiThread because this code runs on the
                        // executor thread, and this branch does not finish the activity itself.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Utils.showSimpleAlert(SetEmvTagActivity.this, getString(R.string.emv_config_missing), true);
                            }
                        });
                    }
                }
            });
        } else {
            Utils.showToast(context, "Device not connected");
            // Finishing without setResult returns RESULT_CANCELED with no data to the caller.
            finish();
        }
    }

}

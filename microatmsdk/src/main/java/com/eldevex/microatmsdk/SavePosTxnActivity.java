/*
 * Collects the transaction context from the launching intent and, only while
 * Controler.posConnected() is true, builds a PosTxnRequestDataModel in startProcess and posts it
 * with SaveTxnTask. The request draws on shared state as well as extras: AppState.deviceImei, the
 * auth token in AppState.transactionLimit, AppState.mposSerialNumber and the KeysResponseModel
 * JSON stored under KEYRESPONSE_MODEL. It writes a fresh AppState.merchantTransactionId and, for a
 * response with data, AppState.posTxnResponse, for later screens to read. If the post leaves
 * AppState.errorMessage set an alert is shown and the activity stays open; otherwise every extra
 * is forwarded to MosambeeStartProcessActivity and this activity finishes.
 */
package com.eldevex.microatmsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.eldevex.microatmsdk.data.KeysResponseModel;
import com.eldevex.microatmsdk.data.PosTxnRequestDataModel;
import com.eldevex.microatmsdk.data.PosTxnResponse;
import com.eldevex.microatmsdk.utils.Constants;
import com.eldevex.microatmsdk.utils.Utils;
import com.google.gson.Gson;
import com.mf.mpos.pub.Controler;

import java.util.Date;

import garteto.AppState;
import garteto.HttpClient;
import garteto.MessageDialog;
import garteto.PrefsStore;

/**
 * Saves the POS transaction request on the server, shows an alert on error,
 * otherwise continues with MosambeeStartProcessActivity.
 */
public class SavePosTxnActivity extends Activity {

    private Context context;
    private double latitude;
    private double longitude;
    private MessageDialog dialog;
    private ProgressBar progressBar;
    private TextView statusText;
    private TextView statusUpdateText;
    private Gson gson = new Gson();
    private PrefsStore prefs;
    private boolean statusDone = false;

    private String superMerchantId;
    private String merchantUserId;
    private String merchantPassword;
    private String mobileNumber;
    private String amount;
    private String remarks;
    /**
     * Passed through unchanged to the next screen; the request itself carries the generated
     * AppState.merchantTransactionId instead.
     */
    private String txnId;
    /**
     * Used only for the HTTP call; the IMEI inside the request body comes from
     * AppState.deviceImei.
     */
    private String imei;
    private int type;

    private boolean amountEditable = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.microatm_keyinjection_screen);
        context = SavePosTxnActivity.this;
        Utils.logD("onCreate");

        prefs = new PrefsStore(context);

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
            txnId = intent.getStringExtra("TXN_ID");
            imei = intent.getStringExtra("IMEI");
            amountEditable = intent.getBooleanExtra("AMOUNT_EDITABLE", false);
            latitude = intent.getDoubleExtra("LATITUDE", 0);
            longitude = intent.getDoubleExtra("LONGITUDE", 0);
            // Not used to build the request here, only forwarded to the next screen.
            type = intent.getIntExtra("TYPE", Constants.CASH_WITHDRAWAL);
        }

        progressBar = findViewById(R.id.progress_bar);
        statusText = findViewById(R.id.tv_status);

        statusText.setText("Save Pos Transaction");
        statusUpdateText = findViewById(R.id.tv_status_update);

        // With no connected device nothing is built or posted, and the activity finishes right
        // after the toast.
        if (Controler.posConnected()) {
            startProcess();
        } else {
            Utils.showToast(context, "Device not connected");
            finish();
        }
    }

    private void startProcess() {
        Utils.logD("startProcess");
        // The id is the prefix plus the current epoch milliseconds, so a clock reading of 1234 ms
        // gives demotxn1234; each call to startProcess overwrites the shared value.
        AppState.merchantTransactionId = "demotxn" + String.valueOf(new Date().getTime());
        PosTxnRequestDataModel posTxnRequestDataModel = new PosTxnRequestDataModel();
        // An empty amount skips setAmount entirely rather than sending zero.
        if (Utils.isValidString(amount)) {
            // A non-numeric amount such as "12a" goes back to the caller as an error.
            try {
                posTxnRequestDataModel.setAmount(Double.valueOf(amount));
            } catch (NumberFormatException e) {
                // startProcess returns here, so no request is built further and no task is
                // started.
                Utils.showSimpleAlert(this, "Invalid Amount", true);
                return;
            }
        }

        posTxnRequestDataModel.setMposName("morefun");
        posTxnRequestDataModel.setMerchantTransactionId(AppState.merchantTransactionId);
        posTxnRequestDataModel.setRequestRemarks(remarks);

        posTxnRequestDataModel.setPhoneNumber(mobileNumber);
        // The device IMEI is set only when AppState already holds a valid one; otherwise the field
        // is left unset.
        if (Utils.isValidString(AppState.deviceImei)) {
            posTxnRequestDataModel.setDeviceImei(AppState.deviceImei);
        }

        posTxnRequestDataModel.setSource("A");

        // A missing entry, a parse that yields null or a blank ipek each leave the ipek out of the
        // request without an error.
        String keys = prefs.prefs.get("KEYRESPONSE_MODEL");
        if (Utils.isValidString(keys)) {
            KeysResponseModel keysResponseModel = gson.fromJson(keys, KeysResponseModel.class);
            if (keysResponseModel != null) {
                String ipek = keysResponseModel.getIpek();
                if (Utils.isValidString(ipek)) {
                    posTxnRequestDataModel.setIpek(ipek);
                }
            }
        }

        // The auth token is added only when AppState.transactionLimit has been set and holds a
        // valid token.
        if (AppState.transactionLimit != null) {
            String authToken = AppState.transactionLimit.getAuthToken();
            if (Utils.isValidString(authToken)) {
                posTxnRequestDataModel.setAuthToken(authToken);
            }
        }
        posTxnRequestDataModel.setLatitude(latitude);
        posTxnRequestDataModel.setLongitude(longitude);
        posTxnRequestDataModel.setMposSerialNumber(AppState.mposSerialNumber);

        try {
            // The one-second pause runs on the thread that called startProcess, here the main
            // thread from onCreate, before the task is started.
            Thread.sleep(1000);
            Utils.logD("sleeping");
        } catch (InterruptedException e) {
            Utils.logE(e.toString());
        }

        new SaveTxnTask().execute(posTxnRequestDataModel);
    }

    final class SaveTxnTask extends AsyncTask<PosTxnRequestDataModel, Object, Object> {

        @Override
        protected final void onPreExecute() {
            // The label is hidden for the rest of this screen, including when an error alert is
            // shown later.
            statusText.setVisibility(View.GONE);
            Utils.dismissProgressDialog();
            // Cleared before the post so only errors from this request decide the outcome in
            // onPostExecute.
            AppState.errorMessage = "";
            Utils.getProgressDialog(context);
        }

        @Override
        protected final Object doInBackground(PosTxnRequestDataModel... params) {
            return sendTxnRequest(params);
        }

        /**
         * Always returns null; the outcome is left in AppState.errorMessage, and in
         * AppState.posTxnResponse when the response has data.
         */
        private Object sendTxnRequest(PosTxnRequestDataModel... params) {
            try {
                PosTxnRequestDataModel posTxnRequestDataModel = params[0];
                String url = "https://payments.example/cardwebservice/api/microatm/pos/save/request";
                String data = gson.toJson(posTxnRequestDataModel);
                if (Utils.isValidString(data)) {
                    PosTxnResponse posTxnResponse = (PosTxnResponse) HttpClient.postForObject(url, data, context,
                            PosTxnResponse.class, imei, superMerchantId);
                    Utils.logD("trans pos response :" + posTxnResponse);

                    // A response without data turns its own message into the error, and a null
                    // response uses response_null; both apply only while no error is recorded yet.
                    if (posTxnResponse != null && posTxnResponse.getData() != null) {
                        Utils.logD("data :" + posTxnResponse.getData());
                        Utils.logD("transactionResponse :" + posTxnResponse.toString());

                        AppState.posTxnResponse = posTxnResponse;

                        long statusCode = posTxnResponse.getStatusCode();
                        // Only these two status codes turn a response that has data into an error;
                        // every other code is just logged and the flow continues.
                        if (statusCode == Constants.ERROR_INVAILD_SESSION_STATUS_CODE
                                || statusCode == Constants.ERROR_INVAILD_TOKEN_STATUS_CODE) {
                            statusDone = true;
                            AppState.errorMessage = posTxnResponse.getMessage();
                        } else {
                            String s = gson.toJson(posTxnResponse);
                            Utils.logD("gson to Jsonresponse :" + s);
                        }
                    } else {
                        if (!Utils.isValidString(AppState.errorMessage)) {
                            AppState.errorMessage = posTxnResponse != null ? posTxnResponse.getMessage()
                                    : getString(R.string.response_null);
                        }
                    }
                }
            } catch (Exception e) {
                if (!Utils.isValidString(AppState.errorMessage)) {
                    AppState.errorMessage = e.toString();
                }
            }
            return null;
        }

        @Override
        protected final void onPostExecute(final Object result) {
            boolean noError = false;

            // A null or empty AppState.errorMessage counts as success; the message is cleared
            // after it is handed to the dialog so it cannot leak into the next run.
            if (AppState.errorMessage != null && AppState.errorMessage.length() > 0) {
                noError = false;
                dialog = new MessageDialog(SavePosTxnActivity.this,
                        AppState.errorMessage, true);
                dialog.setTitle(getString(R.string.alert_dialog_title));
                dialog.setCancelable(false);
                AppState.errorMessage = "";
                Utils.dismissProgressDialog();
                dialog.show();
            } else {
                noError = true;
            }
            if (noError) {
                Utils.logD("err");
                Intent nextIntent = new Intent(context, MosambeeStartProcessActivity.class);
                // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's caller on to
                // MosambeeStartProcessActivity, so that screen's result reaches the original
                // caller once this one finishes.
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                nextIntent.putExtra("SUPER_MERCHANTID", superMerchantId);
                nextIntent.putExtra("MERCHANT_USERID", merchantUserId);
                nextIntent.putExtra("MERCHANT_PASSWORD", merchantPassword);
                nextIntent.putExtra("MOBILE_NUMBER", mobileNumber);
                nextIntent.putExtra("AMOUNT", amount);
                nextIntent.putExtra("AMOUNT_EDITABLE", amountEditable);
                nextIntent.putExtra("REMARKS", remarks);
                nextIntent.putExtra("TXN_ID", txnId);
                nextIntent.putExtra("IMEI", imei);
                nextIntent.putExtra("LATITUDE", latitude);
                nextIntent.putExtra("LONGITUDE", longitude);
                nextIntent.putExtra("TYPE", type);
                startActivity(nextIntent);
                finish();
            }

            // Runs on both branches; on success it closes the progress dialog opened in
            // onPreExecute, which the error branch already closed.
            Utils.dismissProgressDialog();
            super.onPostExecute(result);
        }
    }

}

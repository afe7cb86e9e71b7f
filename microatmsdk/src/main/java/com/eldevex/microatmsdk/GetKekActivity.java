/*
 * Requests a KEK for the connected POS device, then moves to DecryptAndLoadKekActivity. onCreate
 * copies the caller's extras and reads the device serial number and firmware version through
 * Controler. It then builds a GetKekRequestModel with the auth key and user id taken from app
 * resources. GetKekFetchTask posts that model on a background thread and stores the returned data
 * in the shared AppState.kekResponse, writing any failure to AppState.errorMessage instead. On the
 * UI thread, showErrorIfAny reads that message, and only when it is empty are the extras forwarded
 * and this activity finished.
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

import com.eldevex.microatmsdk.data.EldeVexUtils;
import com.eldevex.microatmsdk.data.GetKekRequestModel;
import com.eldevex.microatmsdk.data.GetKekResponse;
import com.eldevex.microatmsdk.data.GetKekResponseModel;
import com.eldevex.microatmsdk.utils.Constants;
import com.eldevex.microatmsdk.utils.Utils;
import com.google.gson.Gson;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.ReadPosInfoResult;

import java.io.InputStream;

import garteto.AppState;
import garteto.HttpClient;
import garteto.MessageDialog;

public class GetKekActivity extends Activity {
    private Context context;
    private ProgressBar progressBar;
    private TextView statusText;
    private TextView statusUpdateText;

    /**
     * Extras from the caller, forwarded unchanged. Latitude and longitude also go into the KEK
     * request, and superMerchantId and imei into the HTTP call.
     */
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
    private Gson gson = new Gson();
    private MessageDialog errorDialog;

    @Override
    protected void onCreate(Bundle savedInstancedState) {
        super.onCreate(savedInstancedState);
        setContentView(R.layout.microatm_keyinjection_screen);
        context = this;
        Utils.logD("onCreate");

        // A missing string extra is null. Only mobile number, amount and remarks are normalised to
        // empty strings. TYPE defaults to Constants.CASH_WITHDRAWAL and the coordinates to 0.
        Intent intent = getIntent();
        if (intent != null) {
            superMerchantId = intent.getStringExtra("SUPER_MERCHANTID");
            merchantUserId = intent.getStringExtra("MERCHANT_USERID");
            merchantPassword = intent.getStringExtra("MERCHANT_PASSWORD");
            mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
            if (!Utils.isValidString(mobileNumber)) mobileNumber = "";
            amount = intent.getStringExtra("AMOUNT");
            if (!Utils.isValidString(amount)) amount = "";
            remarks = intent.getStringExtra("REMARKS");
            if (!Utils.isValidString(remarks)) remarks = "";
            txnId = intent.getStringExtra("TXN_ID");
            imei = intent.getStringExtra("IMEI");
            amountEditable = intent.getBooleanExtra("AMOUNT_EDITABLE", false);
            latitude = intent.getDoubleExtra("LATITUDE", 0);
            longitude = intent.getDoubleExtra("LONGITUDE", 0);
            type = intent.getIntExtra("TYPE", Constants.CASH_WITHDRAWAL);
        }

        progressBar = findViewById(R.id.progress_bar);
        statusText = findViewById(R.id.tv_status);
        statusText.setText("Get Kek");
        statusUpdateText = findViewById(R.id.tv_status_update);
        Utils.logD("get kek method");
        // The secondary status line is hidden on this screen; only the title text is shown.
        statusUpdateText.setVisibility(View.GONE);
        // Any failure reading the POS, such as no device connected, sends no request and returns
        // the error to the caller.
        try{
            // The device is read synchronously on the UI thread before the task starts, so the
            // request carries the serial number and firmware version reported right now.
            ReadPosInfoResult readPosInfoResult = Controler.ReadPosInfo2();
            String posSerialNo = readPosInfoResult.sn;
            // The integrating app provides its auth key and user id by overriding these resources
            String authKey = getString(R.string.kek_auth_key);
            Utils.logD("auth key home:" + Utils.isValidString(authKey));
            Utils.logD("firm :"+readPosInfoResult.posVer);
            GetKekRequestModel  model = new GetKekRequestModel();
            model.setMposSerialNo(posSerialNo);
            model.setAuthKey(authKey);
            // The request is always sent with process type 0 from this screen.
            model.setProcessType(0);
            // getInteger and getString throw if the resource is absent; that also lands in the
            // catch below, and no request is sent.
            model.setUserId(getResources().getInteger(R.integer.kek_user_id));
            model.setFirmWareVersion(readPosInfoResult.posVer);
            model.setLatitude(latitude);
            model.setLongitude(longitude);
            // The model is the task's single argument and is read back as args[0] in fetchKek.
            new GetKekFetchTask().execute(model);
        }catch(Throwable th){
            Utils.logE(th.toString());
            Utils.showSimpleAlert(this, th.toString(), true);
        }
    }

    /**
     * Returns true when no message is pending, and false after showing it in a non-cancelable
     * dialog. The message is cleared first so it appears once, and nothing is shown while the
     * activity is finishing.
     */
    private boolean showErrorIfAny() {
        boolean retVal = true;
        try {
            if (!isFinishing() && AppState.errorMessage != null && AppState.errorMessage.length() > 0) {
                errorDialog = new MessageDialog(this, AppState.errorMessage, true);
                errorDialog.setTitle(getString(R.string.alert_dialog_title));
                errorDialog.setCancelable(false);
                AppState.errorMessage = "";
                Utils.dismissProgressDialog();
                retVal = false;
                errorDialog.show();
            }
        } catch(Exception ex) {Utils.logE(ex.toString());}
        return retVal;
    }

    public final class GetKekFetchTask extends AsyncTask<GetKekRequestModel, Object, Object> {
        /**
         * Clears any earlier error and replaces any open progress dialog with a new one; unlike
         * the other fetch tasks, it does not check isFinishing first.
         */
        protected final void onPreExecute() {
            AppState.errorMessage = "";
            Utils.dismissProgressDialog();
            Utils.getProgressDialog(context);
        }

        /**
         * Returns null on every path. The outcome is only what it leaves in AppState.kekResponse
         * or AppState.errorMessage.
         */
        private Void fetchKek(GetKekRequestModel... args) {
            try {
                GetKekRequestModel requestModel = args[0];
                String apiUrl = EldeVexUtils.getKekUrl();
                String reqJsonString = gson.toJson(requestModel);
                // A blank URL or request body skips the request and records no error, so
                // onPostExecute still starts the next screen.
                if (Utils.isValidString(apiUrl) && Utils.isValidString(reqJsonString)) {
                    InputStream inputStream = HttpClient.openPostStream(apiUrl, reqJsonString, context, imei, superMerchantId);
                    if (inputStream != null) {
                        // The gzip setting is read here and passed to parseResponse together with
                        // the stream.
                        boolean zipResponse = Utils.isGzipEnabled(context);
                        GetKekResponse getKekResponse = (GetKekResponse) Utils.parseResponse(inputStream, GetKekResponse.class, zipResponse);
                        if (getKekResponse != null) {
                            Utils.logD(getKekResponse.toString());
                            if (getKekResponse.isStatus()) {
                                GetKekResponseModel model = getKekResponse.getData();
                                if (model != null) {
                                    AppState.kekResponse = model;
                                } else AppState.errorMessage = getString(R.string.response_null);
                            } else AppState.errorMessage = getKekResponse.getMessage();
                        } else if (!Utils.isValidString(AppState.errorMessage)) {
                            // For a null parse result or a null stream, the generic text is used
                            // only if the message is still empty, so a message already recorded is
                            // not overwritten.
                            AppState.errorMessage = getString(R.string.response_null);
                        }
                    } else if (!Utils.isValidString(AppState.errorMessage)) {
                        AppState.errorMessage = getString(R.string.response_null);
                    }
                }
            } catch(Exception ex) {
                // The exception text likewise fills the message only when it is still empty.
                if (!Utils.isValidString(AppState.errorMessage)) {
                    AppState.errorMessage = ex.toString();
                }
            }
            return null;
        }

        @Override
        protected final Object doInBackground(GetKekRequestModel... args) {
            return fetchKek(args);
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The progress dialog is dismissed before the error check, so it is gone on both the
            // error path and the success path.
            Utils.dismissProgressDialog();
            // Moves on whenever no error was recorded; a success response without data records one.
            if (showErrorIfAny()) {
                // No isFinishing check is made here, so the next screen starts whenever no error
                // is pending.
                Intent nextActivity = new Intent(context, DecryptAndLoadKekActivity.class);
                // FORWARD_RESULT lets DecryptAndLoadKekActivity return its result to this
                // activity's caller, since this one finishes immediately.
                nextActivity.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                nextActivity.putExtra("SUPER_MERCHANTID", superMerchantId);
                nextActivity.putExtra("MERCHANT_USERID", merchantUserId);
                nextActivity.putExtra("MERCHANT_PASSWORD", merchantPassword);
                nextActivity.putExtra("MOBILE_NUMBER", mobileNumber);
                nextActivity.putExtra("AMOUNT", amount);
                nextActivity.putExtra("AMOUNT_EDITABLE", amountEditable);
                nextActivity.putExtra("REMARKS", remarks);
                nextActivity.putExtra("TXN_ID", txnId);
                nextActivity.putExtra("IMEI", imei);
                nextActivity.putExtra("LATITUDE", latitude);
                nextActivity.putExtra("LONGITUDE", longitude);
                nextActivity.putExtra("TYPE", type);
                startActivity(nextActivity);
                finish();
            }
            super.onPostExecute(result);
        }
    }
}

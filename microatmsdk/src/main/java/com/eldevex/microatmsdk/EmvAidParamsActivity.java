/*
 * Fetches EMV AID parameters for the current merchant, then hands the transaction on to
 * SetEmvTagActivity. onCreate copies the caller's merchant and transaction extras into fields and
 * starts EmvAidFetchTask. That task posts the merchant id on a background thread and stores the
 * parsed data in the shared AppState.emvAidParams. Failures are not returned from the task. They
 * are written to the shared AppState.errorMessage and read back on the UI thread by
 * showErrorIfAny. Only when that finds no message are the same extras forwarded and this activity
 * finished.
 */
package com.eldevex.microatmsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldevex.microatmsdk.data.EmvAidParamsRespModel;
import com.eldevex.microatmsdk.data.EmvAidParamsResponse;
import com.eldevex.microatmsdk.data.EldeVexUtils;
import com.eldevex.microatmsdk.data.MicroAtmManufacturerReqModel;
import com.eldevex.microatmsdk.utils.Constants;
import com.eldevex.microatmsdk.utils.Utils;
import com.google.gson.Gson;

import java.io.InputStream;

import garteto.AppState;
import garteto.HttpClient;
import garteto.MessageDialog;

public class EmvAidParamsActivity extends Activity {
    private Context context;
    private ProgressBar progressBar;
    private TextView statusText;
    private TextView statusUpdateText;

    /**
     * Extras received from the caller and passed on unchanged to the next screen; superMerchantId
     * and imei also go into the HTTP request.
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

        // A missing string extra comes back as null. Only mobile number, amount and remarks are
        // turned into empty strings, so the ids, password, txnId and imei may stay null. A missing
        // TYPE becomes Constants.CASH_WITHDRAWAL, and missing coordinates become 0.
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
        statusText.setText("EmvAid Params");
        statusUpdateText = findViewById(R.id.tv_status_update);

        // The fetch starts only after the views are bound and context is set, because the task's
        // callbacks use context and show dialogs on this activity.
        new EmvAidFetchTask().execute();
    }

    /**
     * Returns true when there is nothing to report, meaning the caller may continue, and false
     * once it has shown the stored message in a non-cancelable dialog. The message is cleared
     * before the dialog shows, so it is reported only once, and the progress dialog is dismissed
     * so it does not sit over the error. Nothing is shown while the activity is finishing. If
     * building the dialog throws, the exception is only logged and true is returned.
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

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
     * Results travel through AppState rather than the task's return value, which is always null.
     */
    public final class EmvAidFetchTask extends AsyncTask<Object, Object, Object> {
        protected final void onPreExecute() {
            // Cleared first so that onPostExecute sees only errors from this run.
            AppState.errorMessage = "";
            if (!isFinishing()) {
                Utils.dismissProgressDialog();
                Utils.getProgressDialog(context);
            }
        }

        private Void fetchEmvAidParams() {
            try {
                // Depends on AppState.merchantData being set earlier. If it is null, the resulting
                // exception ends up in the catch below as the error text.
                int merchId = AppState.merchantData.getId();
                MicroAtmManufacturerReqModel reqModel = new MicroAtmManufacturerReqModel();
                reqModel.setMerchantId(merchId);
                String reqString = gson.toJson(reqModel);

                // A blank URL or request body skips the request and sets no error, so
                // onPostExecute still moves on to the next screen.
                String apiUrl = EldeVexUtils.getMicroAtmEmvAidUrl();
                if (Utils.isValidString(apiUrl) && Utils.isValidString(reqString)) {
                    InputStream respStream = HttpClient.openPostStream(apiUrl, reqString, context, imei, superMerchantId);
                    if (respStream != null) {
                        Utils.isGzipEnabled(context);
                        EmvAidParamsResponse emvAidParamsResponse = (EmvAidParamsResponse) Utils.parseResponse(respStream, EmvAidParamsResponse.class, context);
                        if (emvAidParamsResponse != null) {
                            Utils.logD(emvAidParamsResponse.toString());
                            // With status true but null data, nothing is stored and no error is
                            // set. The flow then continues, and AppState.emvAidParams keeps
                            // whatever it held before.
                            if (emvAidParamsResponse.isStatus()) {
                                EmvAidParamsRespModel model = emvAidParamsResponse.getData();
                                if (model != null) {
                                    AppState.emvAidParams = model;
                                }
                            } else AppState.errorMessage = emvAidParamsResponse.getMessage();
                        } else AppState.errorMessage = getString(R.string.response_null);
                    } else AppState.errorMessage = getString(R.string.response_null);
                }
            } catch(Exception ex) {
                // An error message set before the exception is kept; only an empty message is
                // replaced by the exception text.
                if (!Utils.isValidString(AppState.errorMessage)) {
                    AppState.errorMessage = ex.toString();
                }
            }
            return null;
        }

        @Override
        protected final Object doInBackground(Object[] args) {
            return fetchEmvAidParams();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Moves on only when showErrorIfAny found no message; after an error the activity
            // stays on screen under the dialog.
            if (showErrorIfAny()) {
                if (!isFinishing()) {
                    Utils.dismissProgressDialog();

                    Intent nextActivity = new Intent(context, SetEmvTagActivity.class);
                    // FORWARD_RESULT makes SetEmvTagActivity reply to whoever started this
                    // activity, which is needed because this one finishes right after starting it.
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
            }
            super.onPostExecute(result);
        }
    }
}

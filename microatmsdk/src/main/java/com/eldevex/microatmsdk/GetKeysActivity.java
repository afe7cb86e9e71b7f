/*
 * Fetches key data for the connected POS device, then moves to LoadMainKeyActivity. onCreate
 * copies the caller's extras, and only if a device is connected does it read the serial number. It
 * stores that serial in AppState.mposSerialNumber and starts GetKeysFetchTask with it. The task
 * posts the serial on a background thread, keeps the returned model in AppState.keysResponse and
 * saves it as JSON in PrefsStore. On the UI thread, showErrorIfAny reports any failure from
 * AppState.errorMessage; otherwise the next screen starts only if keysResponse was set during this
 * run.
 */
package com.eldevex.microatmsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldevex.microatmsdk.data.EldeVexUtils;
import com.eldevex.microatmsdk.data.KeysReqModel;
import com.eldevex.microatmsdk.data.KeysResponse;
import com.eldevex.microatmsdk.data.KeysResponseModel;
import com.eldevex.microatmsdk.utils.Constants;
import com.eldevex.microatmsdk.utils.Utils;
import com.google.gson.Gson;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.ReadPosInfoResult;

import java.io.InputStream;

import garteto.AppState;
import garteto.HttpClient;
import garteto.MessageDialog;
import garteto.PrefsStore;

public class GetKeysActivity extends Activity {
    private Context context;
    private ProgressBar progressBar;
    private TextView statusText;
    private TextView statusUpdateText;

    /**
     * Extras from the caller, forwarded unchanged to LoadMainKeyActivity; superMerchantId and imei
     * also go into the HTTP call.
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
    /**
     * Serial number read in onCreate; it is also published to the shared
     * AppState.mposSerialNumber.
     */
    private String posSerialNumber;
    /**
     * Created in onCreate before the task starts, because the worker thread writes the key
     * response through it.
     */
    private PrefsStore preferenceStore;
    @Override
    protected void onCreate(Bundle savedInstancedState) {
        super.onCreate(savedInstancedState);
        setContentView(R.layout.microatm_keyinjection_screen);
        context = this;
        preferenceStore = new PrefsStore(context);
        Utils.logD("onCreate");

        // A missing string extra is null. Only mobile number, amount and remarks become empty
        // strings, TYPE defaults to Constants.CASH_WITHDRAWAL, and the coordinates default to 0.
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
        statusText.setText("Get Keys");
        statusUpdateText = findViewById(R.id.tv_status_update);

      // Without a connected device no request is made: a toast is shown and the activity finishes
      // without calling setResult.
      if(Controler.posConnected()){
          ReadPosInfoResult readPosInfoResult = Controler.ReadPosInfo2();
          posSerialNumber = readPosInfoResult.sn;
          AppState.mposSerialNumber = posSerialNumber;
          // Only the serial number is set on the request.
          KeysReqModel keysReqModel = new KeysReqModel();
          keysReqModel.setMposSerialNumber(posSerialNumber);
          new GetKeysFetchTask().execute(keysReqModel);
      }else{
          Utils.showToast(context,"Device not connected");
          finish();
      }
    }

    /**
     * Returns true when no message is pending, and false after showing it in a non-cancelable
     * dialog. The message is cleared first so it is shown once, and nothing is shown while the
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

    public final class GetKeysFetchTask extends AsyncTask<KeysReqModel, Object, Object> {
        protected final void onPreExecute() {
            // Clears the shared error and keys so a stale message or key set from an earlier run
            // does not decide this one.
            AppState.errorMessage = "";
            AppState.keysResponse = null;
            if (!isFinishing()) {
                Utils.dismissProgressDialog();
                Utils.getProgressDialog(context);
            }
        }

        /**
         * Returns null on every path. The outcome lives in AppState.keysResponse, the saved
         * preference and AppState.errorMessage.
         */
        private Void fetchKeys(KeysReqModel... args) {
            try {
                KeysReqModel request = args[0];
                String apiUrl = EldeVexUtils.getKeysUrl();
                String reqJsonString = gson.toJson(request);
                // A blank URL or request body skips the request and sets no error. That leaves
                // keysResponse null from onPreExecute, which leads to the alert in onPostExecute.
                if (Utils.isValidString(apiUrl) && Utils.isValidString(reqJsonString)) {
                    InputStream inputStream = HttpClient.openPostStream(apiUrl, reqJsonString, context, imei, superMerchantId);
                    if (inputStream != null) {
                        Utils.isGzipEnabled(context);
                        KeysResponse keysResponse = (KeysResponse) Utils.parseResponse(inputStream, KeysResponse.class, context);
                        if (keysResponse != null) {
                            Utils.logD(keysResponse.toString());
                            if (keysResponse.isStatus()) {
                                KeysResponseModel model = keysResponse.getData();
                                // With status true but null data, nothing is stored and no error
                                // is set. onPostExecute then finds keysResponse still null and
                                // shows an alert instead of moving on.
                                if (model != null) {
                                    AppState.keysResponse = model;
                                    // A JSON copy is stored under the KEYRESPONSE_MODEL key
                                    // alongside the in-memory AppState copy.
                                    preferenceStore.prefs.put("KEYRESPONSE_MODEL", gson.toJson(model));
                                }
                            } else AppState.errorMessage = keysResponse.getMessage();
                        } else AppState.errorMessage = getString(R.string.response_null);
                    } else AppState.errorMessage = getString(R.string.response_null);
                }
            } catch(Exception ex) {
                // An error message already present is kept; the exception text only fills an empty
                // one.
                if (!Utils.isValidString(AppState.errorMessage)) {
                    AppState.errorMessage = ex.toString();
                }
            }
            return null;
        }

        @Override
        protected final Object doInBackground(KeysReqModel... args) {
            return fetchKeys(args);
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The progress dialog is dismissed only while the activity is not finishing, but the
            // keys check below runs either way.
            if (showErrorIfAny()) {
                if (!isFinishing()) {
                    Utils.dismissProgressDialog();
                }
                // Non-null only if this run stored a model, because onPreExecute reset it to null.
                if (AppState.keysResponse != null) {
                    Intent intent = new Intent(context, LoadMainKeyActivity.class);
                    // FORWARD_RESULT lets LoadMainKeyActivity answer this activity's caller, since
                    // this one finishes right after starting it.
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
                }else {
                    Utils.showSimpleAlert(GetKeysActivity.this,"Key Response model is null",true);
                }
            }
            super.onPostExecute(result);
        }
    }
}

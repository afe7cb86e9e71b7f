/*
 * Reads the transaction context and a PosTxnSaveStatusDataModel from the launching intent, calls
 * Controler.CancelComm and Controler.disconnectPos, then runs PostStatusTask to post that model as
 * JSON. The background step leaves its outcome in shared static state:
 * AppState.transactionResponse when the server reports a true status, AppState.errorMessage
 * otherwise. onPostExecute reads that state on the main thread, turns it into a result intent for
 * the caller, clears AppState.transactionResponse and finishes the activity. Because the hand-off
 * between the two steps goes through static AppState fields, any other code writing those fields
 * while the post is running changes what the caller receives.
 */
package com.eldevex.microatmsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.eldevex.microatmsdk.data.MicroAtmTransactionPrintModel;
import com.eldevex.microatmsdk.data.MicroAtmTransactionResponse;
import com.eldevex.microatmsdk.data.PosTxnSaveStatusDataModel;
import com.eldevex.microatmsdk.utils.Constants;
import com.eldevex.microatmsdk.utils.Utils;
import com.google.gson.Gson;
import com.mf.mpos.pub.Controler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import garteto.AppState;
import garteto.HttpClient;
import garteto.PrefsStore;

/**
 * Posts the saved POS transaction status to the server and returns the
 * transaction result to the calling activity.
 */
public class PostMosambeeDataActivity extends Activity {

    private Context context;
    private double latitude;
    private double longitude;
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
     * Sent with superMerchantId on the HTTP post; it stays null when the IMEI extra is absent,
     * since only mobile number, amount and remarks get an empty-string fallback.
     */
    private String imei;
    /**
     * Decides in onPostExecute whether the mini statement list is copied into the result; it is
     * also echoed back to the caller as TYPE.
     */
    private int type;
    /**
     * The request body for the status post, taken only from the REQ_MODEL extra and handed to
     * PostStatusTask unchanged.
     */
    private PosTxnSaveStatusDataModel posTxnModel;

    private boolean amountEditable = false;
    /**
     * The caller's own id is echoed back as TXN_ID only on the failure path; the success path
     * returns the server's merchant transaction id under that key instead.
     */
    String txnId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.microatm_keyinjection_screen);
        context = PostMosambeeDataActivity.this;
        Utils.logD("onCreate");

        prefs = new PrefsStore(context);

        Intent intent = getIntent();
        if (intent != null) {
            superMerchantId = intent.getStringExtra("SUPER_MERCHANTID");
            merchantUserId = intent.getStringExtra("MERCHANT_USERID");
            merchantPassword = intent.getStringExtra("MERCHANT_PASSWORD");
            mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
            // Whatever Utils.isValidString rejects, including a missing extra, becomes an empty
            // string here, so later code never sees null for these three values.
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
            // Missing coordinates default to 0, which cannot be told apart from a real reading of
            // 0.
            latitude = intent.getDoubleExtra("LATITUDE", 0);
            longitude = intent.getDoubleExtra("LONGITUDE", 0);
            type = intent.getIntExtra("TYPE", Constants.CASH_WITHDRAWAL);

            // When REQ_MODEL is absent this stays null and is still passed to PostStatusTask.
            posTxnModel = (PosTxnSaveStatusDataModel) intent.getSerializableExtra("REQ_MODEL");
        }

        progressBar = findViewById(R.id.progress_bar);
        statusText = findViewById(R.id.tv_status);
        statusText.setText("Post Mosambee Data Activity");
        statusUpdateText = findViewById(R.id.tv_status_update);

        // Both Controler calls run on the main thread before the task starts, so the network post
        // begins only after they return.
        Controler.CancelComm();
        Utils.logD("Controler.CancelComm post");
        Controler.disconnectPos();
        Utils.logD("Controler.disconnectPos post");

        new PostStatusTask().execute(posTxnModel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including the normal one that follows finish() in onPostExecute.
        Controler.Destory();
        try {
            // isFinishing() is false when the activity is destroyed without finishing, such as on
            // a configuration change; only then is the progress dialog closed here. Any exception
            // from that call is logged, not rethrown.
            if (!isFinishing())
                Utils.dismissProgressDialog();
        } catch (Exception e) {
            Utils.logE(e.toString());
        }
    }


    /**
     * Non-static inner task, so it can read the activity's fields (context, imei, superMerchantId,
     * type, txnId) and call setResult and finish directly.
     */
    public final class PostStatusTask extends AsyncTask<PosTxnSaveStatusDataModel, Object, Object> {

        @Override
        protected final void onPreExecute() {
            // Clearing the shared error first is required: every later check treats any valid
            // AppState.errorMessage as failure, so a message left by an earlier screen would turn
            // this post into an error.
            AppState.errorMessage = "";
            // Any progress dialog still showing is closed before a new one is created for this
            // post.
            Utils.dismissProgressDialog();
            Utils.getProgressDialog(context);
        }

        @Override
        protected final Object doInBackground(PosTxnSaveStatusDataModel... params) {
            return sendPosStatus(params);
        }

        /**
         * Always returns null; the real output is AppState.transactionResponse or
         * AppState.errorMessage. A null stream, a null parsed response and an exception each write
         * errorMessage only while it is still empty, so the first error recorded is the one the
         * caller sees.
         */
        private Void sendPosStatus(PosTxnSaveStatusDataModel... params) {
            try {
                // Only the first model is used; running the task with no arguments throws
                // ArrayIndexOutOfBoundsException, which the catch below turns into the error text.
                PosTxnSaveStatusDataModel reqPosStatusModel = params[0];
                // All data being sent , as json formatted string
                String data = gson.toJson(reqPosStatusModel);

                String URL = "https://payments.example/cardwebservice/api/microatm/pos/save/status";
                // If either string fails this check nothing is posted and neither AppState field
                // is written.
                if (Utils.isValidString(URL) && Utils.isValidString(data)) {
                    InputStream inputStream = HttpClient.openPostStream(
                            URL, data, context, imei, superMerchantId);

                    if (inputStream != null) {
                        // Whether the body is read as gzip comes from Utils.isGzipEnabled for this
                        // context, not from anything in the response itself.
                        boolean isGzipResponse = Utils.isGzipEnabled(context);
                        MicroAtmTransactionResponse microAtmTransactionResponse =
                                (MicroAtmTransactionResponse) Utils.parseResponse(inputStream,
                                        MicroAtmTransactionResponse.class, isGzipResponse);

                        if (microAtmTransactionResponse != null) {
                            Utils.logD(microAtmTransactionResponse.toString());

                            // Only a true status publishes the response to
                            // AppState.transactionResponse; a false status leaves that field as it
                            // was and records the server message as the error.
                            if (microAtmTransactionResponse.isStatus()) {
                                // set objects for result
                                AppState.transactionResponse = microAtmTransactionResponse;
                                Utils.logD("response :" + AppState.transactionResponse.getData().getFpTransactionId());
                            } else {
                                Utils.logD(microAtmTransactionResponse.getMessage());
                                AppState.errorMessage = microAtmTransactionResponse.getMessage();
                            }
                        } else {
                            // A body that parses to null is reported with the response_null string
                            // unless an error was already recorded.
                            if (!Utils.isValidString(AppState.errorMessage)) {
                                AppState.errorMessage = getString(R.string.response_null);
                            }
                        }
                    } else {
                        // A missing stream is reported the same way as an unparsable body.
                        if (!Utils.isValidString(AppState.errorMessage)) {
                            AppState.errorMessage = getString(R.string.response_null);
                        }
                    }
                }
            } catch (Exception e) {
                // The exception text becomes the error unless a message is already set.
                if (!Utils.isValidString(AppState.errorMessage)) {
                    Utils.logD(e.toString());
                    AppState.errorMessage = e.toString();
                }
            }

            return null;
        }

        @Override
        protected final void onPostExecute(final Object result) {
            if (!isFinishing()) {
                Utils.dismissProgressDialog();
            }
            Utils.logD("success 1");

            // A valid AppState.errorMessage selects the failure result; otherwise every returned
            // value is read from AppState.transactionResponse.
            if (Utils.isValidString(AppState.errorMessage)) {
                Utils.logD("closeError");
                // These defaults, "00" and 0, are what the caller gets whenever
                // AppState.transactionResponse is null, for example after the post threw before
                // any response was parsed.
                String errorCode = "00";
                long statusCode = 0;
                if (AppState.transactionResponse != null) {
                    errorCode = AppState.transactionResponse.getData().getErrorCode();
                    statusCode = AppState.transactionResponse.getStatusCode();
                }
                Intent closeIntent = new Intent();
                // The result code is RESULT_OK on this path, so the caller has to read
                // TRANS_STATUS, which is false here, to see the failure.
                closeIntent.putExtra("TRANS_STATUS", false);
                Utils.logD("TRANS_STATUS : false");
                closeIntent.putExtra("MESSAGE", AppState.errorMessage);
                Utils.logD("MESSAGE : " + AppState.errorMessage);
                closeIntent.putExtra("TXN_ID", txnId);
                Utils.logD("TXN ID :" + txnId);
                closeIntent.putExtra("STATUS_CODE", statusCode);
                Utils.logD("close error :" + statusCode);
                closeIntent.putExtra("RESPONSE_CODE", errorCode);
                if (Utils.isValidString(AppState.errorMessage)) {
                    setResult(Activity.RESULT_OK, closeIntent);
                } else {
                    setResult(Activity.RESULT_CANCELED, closeIntent);
                }
                // Clearing the shared response keeps a later screen or a later run of this task
                // from reading this transaction's data.
                AppState.transactionResponse = null;
                finish();
            } else {
                Utils.logD("close2()");

                // Declare required values
                String bankRrn = "";
                String transactionType = "";
                String fpTransactionId = "";
                String cardType = "";
                String bankName = "";
                String cardNumber = "";
                String terminalId = "";
                String merchantTransactionId = "";
                String requestTime = "";
                long statusCode = 0;
                String errorCode = "";
                String serialNumber = "";
                double balanceAmount = 0;
                double transactionAmount = 0;

                Utils.logD("microatm response close :" + AppState.transactionResponse.toString());
                Intent closeIntent = new Intent();
                // TRANS_STATUS and MESSAGE come from the top-level response, while all amounts,
                // ids and card details below come from its data object.
                boolean flag = AppState.transactionResponse.isStatus();
                String message = AppState.transactionResponse.getMessage();
                if (Utils.isValidString(String.valueOf(AppState.transactionResponse.getStatusCode()))) {
                    statusCode = AppState.transactionResponse.getStatusCode();
                }
                Utils.logD("status 1 :" + statusCode);

                if (AppState.transactionResponse != null) {

                    Utils.logD(AppState.transactionResponse.toString());

                    // Set the response values
                    MicroAtmTransactionPrintModel microAtmTransactionPrintModel = AppState.transactionResponse.getData();
                    if (microAtmTransactionPrintModel != null) {
                        transactionAmount = microAtmTransactionPrintModel.getTransactionAmount();
                        bankRrn = microAtmTransactionPrintModel.getBankRRN();
                        balanceAmount = microAtmTransactionPrintModel.getBalanceAmount();
                        transactionType = microAtmTransactionPrintModel.getTransactionType();
                        fpTransactionId = microAtmTransactionPrintModel.getFpTransactionId();
                        cardType = microAtmTransactionPrintModel.getCardType();
                        bankName = microAtmTransactionPrintModel.getBankName();
                        cardNumber = microAtmTransactionPrintModel.getCardNumber();
                        terminalId = microAtmTransactionPrintModel.getTerminalId();
                        requestTime = microAtmTransactionPrintModel.getRequestTransactionTime();
                        merchantTransactionId = microAtmTransactionPrintModel.getMerchantTransactionId();
                        errorCode = microAtmTransactionPrintModel.getErrorCode();
                        serialNumber = microAtmTransactionPrintModel.getMposSerialNumber();
                        // type 7 carries the mini statement list
                        if (type == Constants.MINI_STATEMENT) {
                            List<?> microAtmMiniStatementStructureModelList =
                                    microAtmTransactionPrintModel.getMiniStatementStructureModel();
                            if (Utils.isValidArrayList((ArrayList<?>) microAtmMiniStatementStructureModelList)) {
                                closeIntent.putParcelableArrayListExtra("LIST",
                                        (ArrayList<? extends Parcelable>) microAtmMiniStatementStructureModelList);
                                Utils.logD("list :" + microAtmMiniStatementStructureModelList);
                            }
                        }
                    }
                }

                closeIntent.putExtra("TRANS_STATUS", flag);
                Utils.logD("TRANS_STATUS : " + flag);
                closeIntent.putExtra("MESSAGE", message);
                Utils.logD("MESSAGE : " + message);
                closeIntent.putExtra("TRANS_AMOUNT", transactionAmount);
                Utils.logD("TRANS_AMOUNT : " + transactionAmount);
                closeIntent.putExtra("BALANCE_AMOUNT", balanceAmount);
                Utils.logD("BALANCE_AMOUNT : " + balanceAmount);
                closeIntent.putExtra("RRN", bankRrn);
                Utils.logD("RRN : " + bankRrn);
                closeIntent.putExtra("TRANS_TYPE", transactionType);
                Utils.logD("TRANS_TYPE : " + transactionType);
                closeIntent.putExtra("TYPE", type);
                Utils.logD("TYPE : " + type);
                // On this path TXN_ID carries the server's merchant transaction id, not the txnId
                // the caller passed in.
                closeIntent.putExtra("TXN_ID", merchantTransactionId);
                Utils.logD("TXN ID :" + merchantTransactionId);
                closeIntent.putExtra("FP_TRANS_ID", fpTransactionId);
                Utils.logD("FP ID :" + fpTransactionId);
                // The card number is returned under the key CARD_NAME.
                closeIntent.putExtra("CARD_NAME", cardNumber);
                closeIntent.putExtra("BANK_NAME", bankName);
                Utils.logD("BANK_NAME :" + bankName);
                closeIntent.putExtra("CARD_TYPE", cardType);
                Utils.logD("CARD type :" + cardType);
                closeIntent.putExtra("TERMINAL_ID", terminalId);
                Utils.logD("Terminal id :" + terminalId);
                closeIntent.putExtra("TIME_STAMP", requestTime);
                Utils.logD("TimeStamp :" + requestTime);
                closeIntent.putExtra("STATUS_CODE", statusCode);
                Utils.logD("StatusCode :" + statusCode);
                closeIntent.putExtra("RESPONSE_CODE", errorCode);
                Utils.logD("Error code :" + errorCode);
                closeIntent.putExtra("MPOS_SERIAL_NUMBER", serialNumber);
                Utils.logD("mpos serial number :" + serialNumber);

                // RESULT_OK needs a non-empty server message; a successful response with a blank
                // message returns RESULT_CANCELED with the same extras.
                if (Utils.isValidString(message)) {
                    setResult(Activity.RESULT_OK, closeIntent);
                } else {
                    setResult(Activity.RESULT_CANCELED, closeIntent);
                }
                AppState.transactionResponse = null;
                finish();
            }

            super.onPostExecute(result);
        }
    }

}

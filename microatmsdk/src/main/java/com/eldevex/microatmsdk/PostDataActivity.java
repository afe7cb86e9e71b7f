/*
 * Posts one micro-ATM request built from the launching Intent, stored keys and shared AppState,
 * then returns the outcome to the calling activity through setResult and finish. onCreate
 * assembles a MicroAtmPaymentReqModel and starts PaymentTask, which picks an endpoint by
 * transaction type, posts JSON through HttpClient on a background thread, and leaves either a
 * parsed response in AppState.transactionResponse or a message in AppState.errorMessage.
 * PaymentTask.onPostExecute reads those two static fields to decide the result: a message closes
 * through closeWithError, and a response is copied field by field into the result Intent. A cash
 * withdrawal that ends with the timeout message instead starts TimeoutTimer, whose onFinish runs
 * StatusCheckTask to fetch the final state and close the same way. Both tasks clear
 * AppState.errorMessage before posting, and both result paths null AppState.transactionResponse so
 * a later run starts empty.
 */
package com.eldevex.microatmsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldevex.microatmsdk.data.EldeVexUtils;
import com.eldevex.microatmsdk.data.KeyInfo;
import com.eldevex.microatmsdk.data.KeysResponseModel;
import com.eldevex.microatmsdk.data.MicroAtmPaymentReqModel;
import com.eldevex.microatmsdk.data.MicroAtmTransactionPrintModel;
import com.eldevex.microatmsdk.data.MicroAtmTransactionResponse;
import com.eldevex.microatmsdk.data.StatusReqModel;
import com.eldevex.microatmsdk.utils.Constants;
import com.eldevex.microatmsdk.utils.Utils;
import com.google.gson.Gson;
import com.mf.mpos.pub.Controler;

import java.util.ArrayList;
import java.util.List;

import garteto.AppState;
import garteto.HttpClient;
import garteto.PrefsStore;

/**
 * Activity to send microatm request to server and handle response
 */
public class PostDataActivity extends Activity {
    /**
     * context
     */
    private Context context;
    /**
     * progress bar
     */
    private ProgressBar progressBar;
    /**
     * status text view
     */
    private TextView statusText,statusUpdateText;
    /**
     * super merchant Id
     */
    private String superMerchantId;
    /**
     * merchant user id
     */
    private String merchantUserId;
    /**
     * mobile number of consumer
     */
    private String mobileNumber;
    /**
     * transaction amount
     */
    private String amount;
    /**
     * remarks if any
     */
    private String remarks;
    /**
     * transaction id
     */
    private String txnId;
    /**
     * device imei
     */
    private String imei;
    /**
     * latitude of device
     */
    private double latitude;
    /**
     * longitude of device
     */
    private double longitude;
    /**
     * type of transaction
     */
    private int type;
    /**
     * gson
     */
    private Gson gson = new Gson();
    /**
     * pin ksn
     */
    private String pinKsn;
    /**
     * mag ksn
     */
    private String magKsn;
    /**
     * preference store class
     */
    private PrefsStore store;
    /**
     * time out timer
     */
    private CountDownTimer timeoutTimer;
    /**
     * status time out in case of cw transaction
     */
    private final long statusTimeoutMillis = 70000;
    /**
     * ticks
     */
    private final long tickIntervalMillis = 1000;
    /**
     * flag set while a request is in progress
     */
    private boolean processing = false;
    /**
     * flag set when the server returns status code 10006
     */
    private boolean timeoutReached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.microatm_keyinjection_screen);
        // Kept in a field because the task classes and the timer use it for progress dialogs,
        // string lookups and HttpClient calls.
        context = PostDataActivity.this;
        Utils.logD("onCreate");
        store = new PrefsStore(context);
        Intent intent = getIntent();
        // Without an Intent every extra-backed field keeps its default: null strings, zero
        // coordinates and type 0.
        if (intent != null) {
            superMerchantId = intent.getStringExtra("SUPER_MERCHANTID");
            merchantUserId = intent.getStringExtra("MERCHANT_USERID");
            mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
            // Mobile number, amount and remarks fall back to an empty string when missing or
            // invalid, while the IDs, IMEI and KSNs are left as read and may be null.
            mobileNumber = (Utils.isValidString(mobileNumber)) ? mobileNumber : "";
            amount = intent.getStringExtra("AMOUNT");
            amount = (Utils.isValidString(amount)) ? amount : "";
            remarks = intent.getStringExtra("REMARKS");
            remarks = (Utils.isValidString(remarks)) ? remarks : "";
            txnId = intent.getStringExtra("TXN_ID");
            imei = intent.getStringExtra("IMEI");
            // Missing coordinates default to 0 and are sent as they are.
            latitude = intent.getDoubleExtra("LATITUDE", 0);
            longitude = intent.getDoubleExtra("LONGITUDE", 0);
            // A missing TYPE is treated as a cash withdrawal, which is the only type that gets the
            // delayed status check after a timeout.
            type = intent.getIntExtra("TYPE", Constants.CASH_WITHDRAWAL);
            pinKsn = intent.getStringExtra("PIN_KSN");
            magKsn = intent.getStringExtra("MAG_KSN");
        }
        progressBar = findViewById(R.id.progress_bar);
        statusText = findViewById(R.id.tv_status);
        statusText.setText("Post Data");
        statusUpdateText = findViewById(R.id.tv_status_update);
        // This dialog covers the model building and is dismissed before execute, after which
        // PaymentTask.onPreExecute shows its own.
        Utils.getProgressDialog(context);
        try {
            // The two Controler calls run before any request is built, so an exception from either
            // is caught below and ends the screen through closeWithError without posting.
            Controler.CancelComm();
            Utils.logD("Controler.CancelComm post");
            Controler.disconnectPos();
            Utils.logD("Controler.disconnectPos post");

            // prepare request model for server
            MicroAtmPaymentReqModel reqModel = new MicroAtmPaymentReqModel();
            reqModel.setLatitude(latitude);
            reqModel.setLongitude(longitude);
            reqModel.setTxnId(txnId);
            // The auth token is copied only when AppState holds a transaction limit response and
            // its token is valid; otherwise the field stays unset.
            if (AppState.transactionLimit != null) {
                Utils.logD("Txn Limit Resp Model :" + AppState.transactionLimit.toString());
                String authToken = AppState.transactionLimit.getAuthToken();
                Utils.logD("auth token present :" + Utils.isValidString(authToken));
                if (Utils.isValidString(authToken))
                    reqModel.setAuthToken(authToken);
            }
            // Card details are taken from AppState as they are, with no check here.
            reqModel.setCardDetails(AppState.cardDetails);
            KeyInfo keyInfo = new KeyInfo();
            // Stored keys are a JSON KeysResponseModel under KEYRESPONSE_MODEL and only its ipek
            // is sent; malformed JSON makes Gson throw, which the catch below turns into
            // closeWithError.
            String keysJson = store.prefs.get("KEYRESPONSE_MODEL");
            if (Utils.isValidString(keysJson)) {
                KeysResponseModel keysResponseModel = gson.fromJson(keysJson, KeysResponseModel.class);
                if (keysResponseModel != null) {
                    String ipek = keysResponseModel.getIpek();
                    if (Utils.isValidString(ipek))
                        keyInfo.setIpek(ipek);
                }
            }
            // For CHANGE_PIN and PIN_RESET the incoming PIN_KSN belongs to the new PIN, so it
            // fills newPinKsn and AppState.oldPinKsn fills pinKsn; for other types PIN_KSN fills
            // pinKsn. With no valid PIN_KSN neither field is set, whatever the type.
            if (Utils.isValidString(pinKsn)){
                if (type == Constants.CHANGE_PIN || type == Constants.PIN_RESET){
                    if (Utils.isValidString(AppState.oldPinKsn))
                        keyInfo.setPinKsn(AppState.oldPinKsn);
                    keyInfo.setNewPinKsn(pinKsn);
                }
                else
                    keyInfo.setPinKsn(pinKsn);
            }
            if (Utils.isValidString(magKsn))
                keyInfo.setMagKsn(magKsn);
            reqModel.setKeyInfo(keyInfo);
            // The mPOS serial number comes from AppState, not from the Intent, and is set only
            // when valid.
            String mposNum = AppState.mposSerialNumber;
            if (Utils.isValidString(mposNum))
                reqModel.setMposSerialNumber(mposNum);
            reqModel.setRequestRemarks(remarks);
            // The value stored under MERCHANT_ID is sent as merchantTransactionId, and only when
            // it is valid.
            String merchantTransactionId = store.prefs.get("MERCHANT_ID");
            if (Utils.isValidString(merchantTransactionId))
                reqModel.setMerchantTransactionId(merchantTransactionId);
            reqModel.setPhoneNumber(mobileNumber);
            if (Utils.isValidString(imei))
                reqModel.setDeviceImei(imei);
            // Every request carries the fixed source S.
            reqModel.setSource("S");
            Utils.logD(reqModel.toString());
            // Dismissed before execute because PaymentTask.onPreExecute dismisses and reshows the
            // dialog anyway.
            Utils.dismissProgressDialog();

            // call Asynctask to send http request to server
            // Any exception while building the request sends no request and returns the error to
            // the caller.
            new PaymentTask().execute(reqModel);
        } catch (Exception e) {
            Utils.logD("Exception : " + e.toString());
            Utils.logD(e.getMessage());
            Utils.logE(e.toString());
            Utils.dismissProgressDialog();
            closeWithError(e.toString());
        }
    }

    /**
     * return to caller app with error
     * @param message error message
     */
    public final void closeWithError(String message) {
        // Builds a failure result: TRANS_STATUS is always false, TXN_ID is the txnId the caller
        // passed in, and the status and response codes come from AppState.transactionResponse when
        // one is held, else 0 and 00.
        Utils.logD("closeError");
        long statusCode = 0;
        String responseCode = "00";
        if (AppState.transactionResponse != null) {
            responseCode = AppState.transactionResponse.getData().getErrorCode();
            statusCode = AppState.transactionResponse.getStatusCode();
        }
        Intent intent = new Intent();
        intent.putExtra("TRANS_STATUS", false);
        Utils.logD("TRANS_STATUS : false");
        intent.putExtra("MESSAGE", message);
        Utils.logD("MESSAGE : " + message);
        intent.putExtra("TXN_ID", txnId);
        Utils.logD("TXN ID :" + txnId);
        intent.putExtra("STATUS_CODE", statusCode);
        Utils.logD("close error :" + statusCode);
        intent.putExtra("RESPONSE_CODE", responseCode);
        // A non-empty message gives RESULT_OK, so the caller must read TRANS_STATUS rather than
        // the result code to see the failure; an empty message gives RESULT_CANCELED.
        if (Utils.isValidString(message))
            setResult(RESULT_OK, intent);
        else
            setResult(RESULT_CANCELED, intent);
        // Clearing the shared response stops a later run of this screen from reading this one's
        // data.
        AppState.transactionResponse = null;
        finish();
    }

    /**
     * AsyncTask class to send payment request to server
     */
    final class PaymentTask extends AsyncTask<MicroAtmPaymentReqModel, Object, Object> {
        /**
         * Method to prepare the screen before starting AsyncTask
         */
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the status text and dialog change
            // before the post starts.
            processing = true;
            statusText.setText("Processing...");
            Utils.logD("onPreExecute");
            // errorMessage is cleared because sendPaymentRequest writes a message only when none
            // is set and onPostExecute treats any valid message as failure; a stale message would
            // otherwise fail the new request.
            if (!isFinishing()) {
                Utils.dismissProgressDialog();
                AppState.errorMessage = "";
                Utils.getProgressDialog(context);
            } else
                Utils.logD("14yegfj");
        }

        /**
         * Method to send microatm request to server
         * @param params model class
         * @return always null, the result is kept in AppState
         */
        private Object sendPaymentRequest(MicroAtmPaymentReqModel... params) {
            // url starts empty and is only replaced by a matching case.
            String url = "";
            try {
                Utils.logD("doInBackground");
                MicroAtmPaymentReqModel reqModel = params[0];
                // Each transaction type maps to its own endpoint; a type with no case leaves url
                // as an empty string.
                switch (type) {
                    case Constants.CASH_WITHDRAWAL:
                        url = EldeVexUtils.getMicroAtmCwUrl();
                        break;
                    case Constants.CASH_DEPOSIT:
                        url = EldeVexUtils.getMicroAtmCdUrl();
                        break;
                    case Constants.BALANCE_ENQUIRY:
                        url = EldeVexUtils.getMicroAtmBiUrl();
                        break;
                    case Constants.MINI_STATEMENT:
                        url = EldeVexUtils.getMicroAtmMsUrl();
                        break;
                    case Constants.CHANGE_PIN:
                        url = EldeVexUtils.getMicroAtmChangePinUrl();
                        break;
                    case Constants.CARD_ACTIVATION:
                        url = EldeVexUtils.getMicroAtmCardActivationUrl();
                        break;
                    case Constants.PIN_RESET:
                        url = EldeVexUtils.getMicroAtmPinResetUrl();
                        break;
                }
                String requestJson = gson.toJson(reqModel);
                Utils.logD("url :" + url);
                if(Utils.isValidString(requestJson)){
                    // calling httpClient to post request
                    MicroAtmTransactionResponse model = (MicroAtmTransactionResponse) HttpClient.postForObject(url,
                            requestJson, context, MicroAtmTransactionResponse.class, imei, superMerchantId);
                    // A session-status code stores the server message as the error and keeps the
                    // response out of AppState, so onPostExecute closes with that message; any
                    // other response, success or not, becomes AppState.transactionResponse.
                    if (model != null) {
                            Utils.logD(model.toString());
                            if (model.getStatusCode() == Constants.ERROR_INVAILD_SESSION_STATUS_CODE) {
                                timeoutReached = true;
                                AppState.errorMessage = model.getMessage();
                            } else {
                                Utils.logD(gson.toJson(model));
                                AppState.transactionResponse = model;
                            }
                    } else if (!Utils.isValidString(AppState.errorMessage))
                        AppState.errorMessage = getString(R.string.response_null);
                }
            } catch (Exception e) {
                    // Like the null-response case, the exception text is stored only when no
                    // message is set yet, so a message set earlier in this run wins.
                    if (!Utils.isValidString(AppState.errorMessage))
                        AppState.errorMessage = e.toString();
            }
            // The return value carries nothing; onPostExecute reads AppState instead.
            return null;
        }

        /**
         * Method called after http response by server
         * @param result response from server
         */
        @Override
        protected void onPostExecute(Object result) {
            // When the activity is already finishing nothing is done here, so no result is set by
            // this task.
            if (!isFinishing()) {
                // if transactionType is cw check for time out error and if yes start status check call
                if (type == Constants.CASH_WITHDRAWAL
                        && AppState.errorMessage.equals(context.getString(R.string.timeout))) {
                    // Only a cash withdrawal whose message is exactly the timeout string waits:
                    // TimeoutTimer runs 70000 ms in 1000 ms ticks, about 70 ticks, and its
                    // onFinish starts StatusCheckTask. The progress dialog stays shown during the
                    // wait.
                    processing = true;
                    timeoutTimer = new TimeoutTimer();
                    timeoutTimer.start();
                    Utils.logD("timeout");
                }
                // check for error in transaction and close activity
                else if (Utils.isValidString(AppState.errorMessage)) {
                    // Any other valid message, including the timeout text for other types, ends
                    // the screen through closeWithError.
                    Utils.dismissProgressDialog();
                    processing = false;
                    closeWithError(AppState.errorMessage);
                    Utils.logD("close error 1");
                } else {
                    Utils.logD("else 1");
                    processing = false;
                    Utils.dismissProgressDialog();
                    Utils.logD("close2()");
                    long statusCode = 0;
                    Intent intent = new Intent();
                    // This branch reads AppState.transactionResponse directly, relying on
                    // sendPaymentRequest having stored a response whenever no message was set.
                    boolean status = AppState.transactionResponse.isStatus();
                    String msg = AppState.transactionResponse.getMessage();
                    String transDate = "", refNo = "", transType = "", transId = "", cardType = "";
                    String bankName = "", cardName = "", terminalId = "", fpTransId = "";
                    String responseCode = "", mposNum = "";
                    String statusCodeS = String.valueOf(AppState.transactionResponse.getStatusCode());
                    if (Utils.isValidString(statusCodeS)) {
                        statusCode = AppState.transactionResponse.getStatusCode();
                    }
                    Utils.logD("status 1 :" + statusCode);
                    MicroAtmTransactionPrintModel printModel = null;
                    // Amounts stay 0 and the text fields stay empty when the response has no data
                    // block.
                    double transAmount = 0, balAmount = 0;
                    if (AppState.transactionResponse != null) {
                        Utils.logD(AppState.transactionResponse.toString());
                        printModel = AppState.transactionResponse.getData();
                        if (printModel != null) {
                            transAmount = printModel.getTransactionAmount();
                            refNo = printModel.getBankRRN();
                            balAmount = printModel.getBalanceAmount();
                            transType = printModel.getTransactionType();
                            fpTransId = printModel.getFpTransactionId();
                            cardType = printModel.getCardType();
                            bankName = printModel.getBankName();
                            cardName = printModel.getCardNumber();
                            terminalId = printModel.getTerminalId();
                            transDate = printModel.getRequestTransactionTime();
                            transId = printModel.getMerchantTransactionId();
                            responseCode = printModel.getErrorCode();
                            mposNum = printModel.getMposSerialNumber();
                            // Mini statement rows are attached under LIST as a parcelable list
                            // only for MINI_STATEMENT and only when Utils.isValidArrayList accepts
                            // the list.
                            if (type == Constants.MINI_STATEMENT) {
                                List list = printModel.getMiniStatementStructureModel();
                                if (Utils.isValidArrayList((ArrayList) list)) {
                                    intent.putParcelableArrayListExtra("LIST", (ArrayList) list);
                                    Utils.logD("list :" + list);
                                }
                            }
                        }
                    }
                    intent.putExtra("TRANS_STATUS", status);
                    Utils.logD("TRANS_STATUS : " + status);
                    intent.putExtra("MESSAGE", msg);
                    Utils.logD("MESSAGE : " + msg);
                    intent.putExtra("TRANS_AMOUNT", transAmount);
                    Utils.logD("TRANS_AMOUNT : " + transAmount);
                    intent.putExtra("BALANCE_AMOUNT", balAmount);
                    Utils.logD("BALANCE_AMOUNT : " + balAmount);
                    intent.putExtra("RRN", refNo);
                    Utils.logD("RRN : " + refNo);
                    intent.putExtra("TRANS_TYPE", transType);
                    Utils.logD("TRANS_TYPE : " + transType);
                    intent.putExtra("TYPE", type);
                    Utils.logD("TYPE : " + type);
                    // TXN_ID here is the merchant transaction id from the response data, not the
                    // TXN_ID the caller passed in, which closeWithError returns instead.
                    intent.putExtra("TXN_ID", transId);
                    Utils.logD("TXN ID :" + transId);
                    intent.putExtra("FP_TRANS_ID", fpTransId);
                    Utils.logD("FP ID :" + fpTransId);
                    intent.putExtra("CARD_NAME", cardName);
                    Utils.logD("CARD NUM :" + cardName);
                    intent.putExtra("BANK_NAME", bankName);
                    Utils.logD("BANK_NAME :" + bankName);
                    intent.putExtra("CARD_TYPE", cardType);
                    Utils.logD("CARD type :" + cardType);
                    intent.putExtra("TERMINAL_ID", terminalId);
                    Utils.logD("Terminal id :" + terminalId);
                    intent.putExtra("TIME_STAMP", transDate);
                    Utils.logD("TimeStamp :" + transDate);
                    intent.putExtra("STATUS_CODE", statusCode);
                    Utils.logD("StatusCode :" + statusCode);
                    intent.putExtra("RESPONSE_CODE", responseCode);
                    Utils.logD("Error code :" + responseCode);
                    intent.putExtra("MPOS_SERIAL_NUMBER", mposNum);
                    Utils.logD("mpos serial number :" + mposNum);
                    // As in closeWithError, the result code tracks whether a message exists, not
                    // whether the transaction succeeded.
                    if (Utils.isValidString(msg))
                        setResult(RESULT_OK, intent);
                    else
                        setResult(RESULT_CANCELED, intent);
                    // Cleared after the Intent is filled, since every value above is read from
                    // this response.
                    AppState.transactionResponse = null;
                    finish();
                    Utils.logD("close 1");
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(MicroAtmPaymentReqModel... params) {
            // execute is called with the MicroAtmPaymentReqModel to post
            return sendPaymentRequest(params);
        }
    }

    /**
     * Asynctask class to check status
     */
    final class StatusCheckTask extends AsyncTask<StatusReqModel, Object, Object> {
        /**
         * Method to prepare the screen before starting AsyncTask
         */
        @Override
        protected void onPreExecute() {
            // Same preparation as PaymentTask.onPreExecute; clearing errorMessage matters here
            // because it still holds the timeout text that started this check.
            processing = true;
            statusText.setText("Processing...status");
            if (!isFinishing()) {
                Utils.dismissProgressDialog();
                AppState.errorMessage = "";
                Utils.getProgressDialog(context);
            }
        }

        /**
         * Method to send status request to server
         * @param params class model
         * @return always null, the result is kept in AppState
         */
        private Object sendStatusRequest(StatusReqModel... params) {
            try {
                StatusReqModel statusRequestModel = params[0];
                // Every status check goes to this one fixed endpoint, which matches only cash
                // withdrawals reaching this task.
                String url = "https://payments.example/fpcardwebservice/api/ma/statuscheck/internal/cw";
                String requestJson = gson.toJson(statusRequestModel);
                if (Utils.isValidString(requestJson)) {
                    Utils.logD(requestJson);

                    // calling httpClient to get response
                    MicroAtmTransactionResponse model = (MicroAtmTransactionResponse) HttpClient.postForObject(url, requestJson,
                            context, MicroAtmTransactionResponse.class, imei, superMerchantId);
                    // Handled as in sendPaymentRequest: a session-status code becomes the error
                    // message, and any other response replaces AppState.transactionResponse.
                    if (model != null) {
                        Utils.logD(model.toString());
                        if (model.getStatusCode() == Constants.ERROR_INVAILD_SESSION_STATUS_CODE) {
                            timeoutReached = true;
                            AppState.errorMessage = model.getMessage();
                        } else {
                            Utils.logD(gson.toJson(model));
                            AppState.transactionResponse = model;
                        }
                    } else if (!Utils.isValidString(AppState.errorMessage))
                        AppState.errorMessage = getString(R.string.response_null);
                }
            } catch (Exception e) {
                    // An earlier message in this run is kept over the exception text.
                    if (!Utils.isValidString(AppState.errorMessage))
                        AppState.errorMessage = e.toString();
            }
            return null;
        }

        /**
         * Method called after server response
         * @param result response from server
         */
        @Override
        protected void onPostExecute(Object result) {
            // Only the dialog dismissal depends on isFinishing; unlike PaymentTask, the result is
            // set and finish is called either way.
            if (!isFinishing()) {
                Utils.dismissProgressDialog();
            }
            // timeoutTimer is set whenever this runs, since only TimeoutTimer.onFinish starts this
            // task; a second timeout message is not retried but closes through closeWithError.
            timeoutTimer.cancel();
            processing = false;
            if (Utils.isValidString(AppState.errorMessage))
                closeWithError(AppState.errorMessage);
            else {
                // The result Intent is built the same way as in PaymentTask.onPostExecute, so a
                // change to the result keys belongs in both places.
                Utils.logD("close2()");
                long statusCode = 0;
                Intent intent = new Intent();
                boolean status = AppState.transactionResponse.isStatus();
                String msg = AppState.transactionResponse.getMessage();
                String transDate = "", refNo = "", transType = "", transId = "", cardType = "";
                String bankName = "", cardName = "", terminalId = "", fpTransId = "";
                String responseCode = "", mposNum = "";
                String statusCodeS = String.valueOf(AppState.transactionResponse.getStatusCode());
                if (Utils.isValidString(statusCodeS)) {
                    statusCode = AppState.transactionResponse.getStatusCode();
                }
                Utils.logD("status 1 :" + statusCode);
                MicroAtmTransactionPrintModel printModel = null;
                double transAmount = 0, balAmount = 0;
                if (AppState.transactionResponse != null) {
                    Utils.logD(AppState.transactionResponse.toString());
                    printModel = AppState.transactionResponse.getData();
                    if (printModel != null) {
                        transAmount = printModel.getTransactionAmount();
                        refNo = printModel.getBankRRN();
                        balAmount = printModel.getBalanceAmount();
                        transType = printModel.getTransactionType();
                        fpTransId = printModel.getFpTransactionId();
                        cardType = printModel.getCardType();
                        bankName = printModel.getBankName();
                        cardName = printModel.getCardNumber();
                        terminalId = printModel.getTerminalId();
                        transDate = printModel.getRequestTransactionTime();
                        transId = printModel.getMerchantTransactionId();
                        responseCode = printModel.getErrorCode();
                        mposNum = printModel.getMposSerialNumber();
                        if (type == Constants.MINI_STATEMENT) {
                            List list = printModel.getMiniStatementStructureModel();
                            if (Utils.isValidArrayList((ArrayList) list)) {
                                intent.putParcelableArrayListExtra("LIST", (ArrayList) list);
                                Utils.logD("list :" + list);
                            }
                        }
                    }
                }
                intent.putExtra("TRANS_STATUS", status);
                Utils.logD("TRANS_STATUS : " + status);
                intent.putExtra("MESSAGE", msg);
                Utils.logD("MESSAGE : " + msg);
                intent.putExtra("TRANS_AMOUNT", transAmount);
                Utils.logD("TRANS_AMOUNT : " + transAmount);
                intent.putExtra("BALANCE_AMOUNT", balAmount);
                Utils.logD("BALANCE_AMOUNT : " + balAmount);
                intent.putExtra("RRN", refNo);
                Utils.logD("RRN : " + refNo);
                intent.putExtra("TRANS_TYPE", transType);
                Utils.logD("TRANS_TYPE : " + transType);
                intent.putExtra("TYPE", type);
                Utils.logD("TYPE : " + type);
                intent.putExtra("TXN_ID", transId);
                Utils.logD("TXN ID :" + transId);
                intent.putExtra("FP_TRANS_ID", fpTransId);
                Utils.logD("FP ID :" + fpTransId);
                intent.putExtra("CARD_NAME", cardName);
                Utils.logD("CARD NUM :" + cardName);
                intent.putExtra("BANK_NAME", bankName);
                Utils.logD("BANK_NAME :" + bankName);
                intent.putExtra("CARD_TYPE", cardType);
                Utils.logD("CARD type :" + cardType);
                intent.putExtra("TERMINAL_ID", terminalId);
                Utils.logD("Terminal id :" + terminalId);
                intent.putExtra("TIME_STAMP", transDate);
                Utils.logD("TimeStamp :" + transDate);
                intent.putExtra("STATUS_CODE", statusCode);
                Utils.logD("StatusCode :" + statusCode);
                intent.putExtra("RESPONSE_CODE", responseCode);
                Utils.logD("Error code :" + responseCode);
                intent.putExtra("MPOS_SERIAL_NUMBER", mposNum);
                Utils.logD("mpos serial number :" + mposNum);
                if (Utils.isValidString(msg))
                    setResult(RESULT_OK, intent);
                else
                    setResult(RESULT_CANCELED, intent);
                // Cleared so a later run starts without this response.
                AppState.transactionResponse = null;
                finish();
            }
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(StatusReqModel... params) {
            // execute is called with the StatusReqModel to post
            return sendStatusRequest(params);
        }
    }

    /**
     * time out timer for status in case of timeout
     */
    public final class TimeoutTimer extends CountDownTimer {
        public TimeoutTimer() {
            // Total and tick come from the outer fields, 70000 ms and 1000 ms.
            super(statusTimeoutMillis, tickIntervalMillis);
        }

        /**
         * starts the status check when the timer finishes
         */
        public final void onFinish() {
            // The status request names the transaction by merchant login id, the caller's TXN_ID
            // and super merchant id, and its task reuses the outer imei and superMerchantId for
            // the post.
            Utils.logD("status check method");
            StatusReqModel model = new StatusReqModel();
            model.setMerchantLoginId(merchantUserId);
            model.setMerchantTranId(txnId);
            model.setSuperMerchantId(superMerchantId);
            new StatusCheckTask().execute(model);
        }

        /**
         * logs each tick
         * @param millisUntilFinished time
         */
        public final void onTick(long millisUntilFinished) {
            // Ticks only log; nothing on screen counts down.
            Utils.logD("onTick");
        }
    }

    /**
     * called when activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Controler.Destory runs on every destroy, whether the screen closed with a result or not.
        Controler.Destory();
        // A status-check wait still running must not fire on a destroyed screen.
        if (timeoutTimer != null)
            timeoutTimer.cancel();
        try {
            // The dismissal is wrapped so an exception from it is logged instead of escaping
            // onDestroy.
            if (!isFinishing())
                Utils.dismissProgressDialog();
        } catch (Exception e) {
            Utils.logE(e.toString());
        }
    }

}

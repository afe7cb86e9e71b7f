/*
 * Runs one card sale on a connected POS device through MosCallback and passes the outcome on to
 * PostMosambeeDataActivity. onCreate reads the transaction details from the launching intent, then
 * starts only when an amount is present and Controler reports the device as connected.
 * startProcess reads credentials and the transaction id from AppState, so AppState must be filled
 * before this activity starts. The library reports progress through onCommand and the final
 * outcome through onResult. onResult wraps that outcome in a request model, forwards every input
 * and finishes.
 */
package com.eldevex.microatmsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.eldevex.microatmsdk.data.PosTxnSaveStatusDataModel;
import com.eldevex.microatmsdk.utils.Constants;
import com.eldevex.microatmsdk.utils.Utils;
import com.google.gson.Gson;
import com.mf.mpos.pub.Controler;
import com.mosambee.lib.Currency;
import com.mosambee.lib.MosCallback;
import com.mosambee.lib.ResultData;
import com.mosambee.lib.TransactionResult;

import java.util.Locale;

import garteto.AppState;
import garteto.PrefsStore;

/**
 * Implementing TransactionResult lets this activity be passed to MosCallback.initialise as the
 * receiver of the onResult and onCommand callbacks.
 */
public class MosambeeStartProcessActivity extends Activity implements TransactionResult {

    private Context context;
    private String superMerchantId, merchantUserId, merchantPassword, mobileNumber, amount, remarks,
            txnId, imei;
    private double latitude, longitude;
    private int type;
    private Gson gson = new Gson();
    private boolean amountEditable = false;
    private PrefsStore prefsHelper;
    private boolean processing = false;

    /**
     * Created in startProcess, so it stays null when the amount is invalid or the device is not
     * connected.
     */
    MosCallback mosCallback;

    private ProgressBar progressBar;
    /**
     * The frame in which the library draws its signature view.
     */
    FrameLayout signatureContainer;
    private TextView statusText, statusUpdateText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.microatm_keyinjection_screen);
        context = this;
        Utils.logD("onCreate");
        prefsHelper = new PrefsStore(context);

        Intent intent;
        if ((intent = getIntent()) != null) {
            superMerchantId = intent.getStringExtra("SUPER_MERCHANTID");
            merchantUserId = intent.getStringExtra("MERCHANT_USERID");
            merchantPassword = intent.getStringExtra("MERCHANT_PASSWORD");
            mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
            // Values that Utils.isValidString rejects become empty strings, so these three are
            // later forwarded as "" and not as null.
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

            // Absent extras fall back to these defaults: not editable, coordinates of 0.0 and the
            // CASH_WITHDRAWAL type.
            amountEditable = intent.getBooleanExtra("AMOUNT_EDITABLE", false);

            latitude = intent.getDoubleExtra("LATITUDE", 0.0);
            longitude = intent.getDoubleExtra("LONGITUDE", 0.0);
            type = intent.getIntExtra("TYPE", Constants.CASH_WITHDRAWAL);
        }

        progressBar = findViewById(R.id.progress_bar);
        statusText = findViewById(R.id.tv_status);
        statusText.setText("Start Process");
        statusUpdateText = findViewById(R.id.tv_status_update);
        signatureContainer = findViewById(R.id.frameContainer);

        // An invalid amount shows an alert and starts nothing. A valid amount on a disconnected
        // device shows a toast and closes the activity.
        if (!Utils.isValidString(amount)) {
            Utils.showSimpleAlert(this, "Invalid Amount", true);
        } else if (Controler.posConnected()) {
            startProcess();
        } else {
            Utils.showToast(context, "Device not connected");
            finish();
        }
    }

    private void startProcess() {
        // AppState.merchantPermissionData and AppState.posTxnResponse are dereferenced here
        // without null checks.
        String userID = AppState.merchantPermissionData.getMatmPosUserId();
        String transactionType = "SALE";
        // Formatting with Locale.US keeps a dot as the decimal separator on any device locale, so
        // "150" becomes "150.00".
        String amount = String.format(Locale.US, "%.2f", Double.parseDouble(MosambeeStartProcessActivity.this.amount));
        // This local variable shadows the txnId field. The library gets this id from AppState,
        // while onResult forwards the intent's TXN_ID.
        String txnId = AppState.posTxnResponse.getData().getFpTransactionId();
        String pwd = AppState.posTxnResponse.getData().getPosPwd();
        Utils.logD("pswrd pos : ****");
        String terminalId = "879209";
        String hashSeed = "YOUR_MOSAMBEE_HASH_SEED";
        double latitude = MosambeeStartProcessActivity.this.latitude;
        String merchantRefID = "merchantRef1";
        // Shadows the field, so the library receives an empty mobile number whatever the intent
        // held.
        String mobileNumber = "";
        mosCallback = new MosCallback(context);
        mosCallback.setMP63FormatID(4);
        // Must come before the UI-thread block, because the later calls use the initialised
        // callback with this activity as listener.
        mosCallback.initialise(userID, pwd, MosambeeStartProcessActivity.this);

        // Signature view setup touches signatureContainer, so this whole sequence is posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mosCallback.initializeSignatureView(signatureContainer, "#55004A", "#750F5A");
                mosCallback.initialiseFields(transactionType, mobileNumber, hashSeed, false, "",
                        merchantRefID, "bt", "09082013101105", "00");

                // Turning off the library's internal UI leaves progress display to onCommand,
                // which writes each command into statusText.
                mosCallback.setInternalUi(MosambeeStartProcessActivity.this, false);
                // The same AppState id fills both id arguments, and only the latitude is passed as
                // location.
                mosCallback.processTransaction(txnId, txnId, Double.parseDouble(amount),
                        Double.parseDouble(String.valueOf(latitude)), terminalId, Currency.INR);
                Utils.logD("start process method");
            }
        });

    }

    @Override
    public void onResult(ResultData resultData) {
        Utils.logD("set data");
        if (resultData != null) {
            Utils.logD(
                    "Result: " + resultData.getResult() + "\nReason code: " + resultData.getReasonCode()
                            + "\nReason: " + resultData.getReason() + "\nTransaction Id: " + resultData
                            .getTransactionId() + "\nTransaction amount: " + resultData.getAmount()
                            + "\nTransaction data: " + resultData.getTransactionData());
        }
        Utils.logD("Transaction Response:::" + resultData.getTransactionData());

        // setTxnId uses the same AppState id that was given to processTransaction, which ties the
        // saved status to that transaction.
        PosTxnSaveStatusDataModel requestModel = new PosTxnSaveStatusDataModel();
        requestModel.setAmount(resultData.getAmount());
        requestModel.setReason(resultData.getReason());
        requestModel.setReasonCode(resultData.getReasonCode());
        requestModel.setResult(resultData.getResult());
        requestModel.setTransactionData(resultData.getTransactionData());
        requestModel.setTransactionId(resultData.getTransactionId());
        requestModel.setTxnId(AppState.posTxnResponse.getData().getFpTransactionId());

        Intent intent = new Intent(context, PostMosambeeDataActivity.class);
        // FLAG_ACTIVITY_FORWARD_RESULT passes any result set by PostMosambeeDataActivity back to
        // this activity's caller. That is needed because this activity finishes straight after.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("SUPER_MERCHANTID", superMerchantId);
        intent.putExtra("MERCHANT_USERID", merchantUserId);
        intent.putExtra("MERCHANT_PASSWORD", merchantPassword);
        intent.putExtra("MOBILE_NUMBER", mobileNumber);
        // This is the unformatted amount field from the intent, not the two-decimal string sent to
        // the library.
        intent.putExtra("AMOUNT", amount);
        intent.putExtra("AMOUNT_EDITABLE", amountEditable);
        intent.putExtra("REMARKS", remarks);
        intent.putExtra("TXN_ID", txnId);
        intent.putExtra("IMEI", imei);
        intent.putExtra("LATITUDE", latitude);
        intent.putExtra("LONGITUDE", longitude);
        intent.putExtra("TYPE", type);
        // The model travels as an intent extra, so PosTxnSaveStatusDataModel has to be
        // Serializable or Parcelable for this overload to compile.
        intent.putExtra("REQ_MODEL", requestModel);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCommand(final String command) {
        // runOnUiThread runs the update at once when already on the UI thread and posts it
        // otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(command);
                Utils.logD("status mosambee :" + command);
            }
        });
    }

}

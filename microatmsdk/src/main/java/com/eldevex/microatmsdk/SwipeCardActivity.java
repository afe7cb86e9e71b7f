/*
 * Prepares a card-read request for the connected MPOS reader and passes the caller's transaction
 * details on to ReadCardActivity. onCreate copies the intent extras into fields. It starts
 * CardReadTask only when Controler reports the reader as connected, and otherwise closes. The task
 * fills the shared ReadCardParam with the amount, transaction type, PIN settings and EMV tags,
 * then stores it in AppState.readCardParam, recording any failure in AppState.errorMessage.
 * onPostExecute either shows that error or re-sends the same extras to ReadCardActivity and
 * finishes.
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
import com.mf.mpos.pub.EmvTagDef;
import com.mf.mpos.pub.param.ReadCardParam;

import java.util.ArrayList;
import java.util.List;

import garteto.AppState;

public class SwipeCardActivity extends Activity {

    private TextView statusText, statusUpdateText;
    private ProgressBar progressBar;
    private Context context;
    /**
     * Copied from the launching intent in onCreate and passed unchanged to ReadCardActivity.
     * mobileNumber, amount and remarks become "" when Utils.isValidString rejects them, while the
     * others may stay null.
     */
    private String superMerchantId, merchantUserId, merchantPassword, mobileNumber, amount, remarks, txnId, imei;
    private boolean amountEditable = false;
    private double latitude, longitude;
    private int type;
    /**
     * Filled in by CardReadTask. On success the same object is assigned to AppState.readCardParam,
     * so both references point at one instance.
     */
    ReadCardParam cardParam = new ReadCardParam();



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
            latitude = intent.getDoubleExtra("LATITUDE", 0.0);
            longitude = intent.getDoubleExtra("LONGITUDE", 0.0);
            // A missing TYPE counts as a cash withdrawal, which then needs a numeric AMOUNT in
            // CardReadTask.
            type = intent.getIntExtra("TYPE", Constants.CASH_WITHDRAWAL);
        }


        progressBar = findViewById(R.id.progress_bar);
        statusText = findViewById(R.id.tv_status);
        statusText.setText("Swipe Card");
        statusUpdateText = findViewById(R.id.tv_status_update);


        // runOnUiThread called from the main thread runs the Runnable at once. Without a connected
        // reader the screen closes and no result is set.
        if (Controler.posConnected()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    new CardReadTask().execute();
                }
            });
        } else {
            Utils.showToast(context, "Device not connected");
            finish();
        }
    }


    /**
     * Runs once per screen. onPreExecute clears the shared error and shows a progress dialog,
     * doInBackground configures cardParam, and onPostExecute chooses between the error alert and
     * the next screen.
     */
    public final class CardReadTask extends AsyncTask<Object, Object, Object> {
        protected final void onPreExecute() {
            Utils.logD("Pre execute");
            // Cleared first so that a message left by an earlier operation is not taken as a
            // failure of this run.
            AppState.errorMessage = "";
            // The dialog is only touched while the activity is not finishing.
            if (!isFinishing()) {
                Utils.dismissProgressDialog();
                Utils.getProgressDialog(context, "Processing MPOS...Please Wait");
            }
        }

        protected final Object doInBackground(Object... arg0) {

            Utils.logD("doInBackground");

            try {
                cardParam.setAllowfallback(true); // Allow card fall back? 

                // Only withdrawal and deposit carry an amount. An empty or non-numeric AMOUNT
                // makes Long.parseLong throw, which lands in the catch below and ends the flow at
                // the alert.
                if (type == Constants.CASH_WITHDRAWAL || type == Constants.CASH_DEPOSIT) {
                    long amount1 = Long.parseLong(amount);
                    // Example: AMOUNT "250" gives 25000 paisa for the card, while the reader's
                    // fourth line shows "Amount : 250".
                    amount1 = amount1 * 100; // amount in paisa
                    cardParam.setAmount(amount1);
                    cardParam.setMposFourthLineContent("Amount : " + amount);
                    cardParam.setTransType(CommEnum.TRANSTYPE.FUNC_SALE); // FUNC_SALE or FUNC_BALANCE
                    cardParam.setTransName("");
                } else {
                    cardParam.setTransType(CommEnum.TRANSTYPE.FUNC_BALANCE); // FUNC_SALE or FUNC_BALANCE
                    cardParam.setTransName("Get card number");
                    cardParam.setAmount(0);
                }

                cardParam.setCardTimeout((byte) 30);// card read timeout

                cardParam.setPinMaxLen((byte) 6);

                cardParam.setPinInput((byte) 0x01);
                cardParam.setRequireReturnCardNo((byte) 0x01);
                cardParam.setTransName("");

                // Sets the value used for EMV tag 9C: withdrawal gives 0x01, balance enquiry gives
                // 0x31, and deposit or any other type gives 0x00. A deposit is therefore a
                // FUNC_SALE with 9C set to 0x00.
                if (type == Constants.CASH_WITHDRAWAL) {
                    cardParam.setEmvTransactionType((byte) 0x01);
                    Utils.logD("CW 9c tag: 0x01");
                } else if (type == Constants.BALANCE_ENQUIRY) {
                    cardParam.setEmvTransactionType((byte) 0x31);
                    Utils.logD("BI 9c tag: 0x31");
                } else {
                    cardParam.setEmvTransactionType((byte) 0x00);
                    Utils.logD("Other 9c tag: 0x00");
                }

                // A new list is built on each run and handed to cardParam.setTags, in the order
                // the tags are added here.
                List<Integer> tags = new ArrayList<Integer>();
                tags.add(EmvTagDef.EMV_TAG_9F02_TM_AUTHAMNTN);
                tags.add(EmvTagDef.EMV_TAG_9F26_IC_AC);
                tags.add(EmvTagDef.EMV_TAG_9F27_IC_CID);
                tags.add(EmvTagDef.EMV_TAG_9F10_IC_ISSAPPDATA);
                tags.add(EmvTagDef.EMV_TAG_9F37_TM_UNPNUM);
                tags.add(EmvTagDef.EMV_TAG_9F36_IC_ATC);
                tags.add(EmvTagDef.EMV_TAG_95_TM_TVR);
                tags.add(EmvTagDef.EMV_TAG_9A_TM_TRANSDATE);
                tags.add(EmvTagDef.EMV_TAG_9C_TM_TRANSTYPE);
                tags.add(EmvTagDef.EMV_TAG_5F2A_TM_CURCODE);
                tags.add(EmvTagDef.EMV_TAG_82_IC_AIP);
                tags.add(EmvTagDef.EMV_TAG_9F1A_TM_CNTRYCODE);
                tags.add(EmvTagDef.EMV_TAG_9F03_TM_OTHERAMNTN);//Other amount
                tags.add(EmvTagDef.EMV_TAG_9F33_TM_CAP);//Terminal Capability
                tags.add(EmvTagDef.EMV_TAG_9F34_TM_CVMRESULT);//CVM Result
                tags.add(EmvTagDef.EMV_TAG_9F35_TM_TERMTYPE);//Terminal type
                tags.add(EmvTagDef.EMV_TAG_9F1E_TM_IFDSN);//Interface Device Serial Number
                tags.add(EmvTagDef.EMV_TAG_84_IC_DFNAME);//DF Name
                tags.add(EmvTagDef.EMV_TAG_9F09_TM_APPVERNO);//Application Version Number
                tags.add(EmvTagDef.EMV_TAG_9F63_TM_BIN);//BIN
                tags.add(EmvTagDef.EMV_TAG_9F41_TM_TRSEQCNTR);
                tags.add(EmvTagDef.EMV_TAG_9F07_IC_AUC);
                tags.add(EmvTagDef.EMV_TAG_9F06_TM_AID);
                cardParam.setTags(tags);
                // Stored only after every setter above has succeeded, so after a failure AppState
                // keeps whatever it held before.
                AppState.readCardParam = cardParam;

            } catch (Exception ex) {
                // Keeps any message already set since onPreExecute, and otherwise falls back to
                // the exception text.
                if (!Utils.isValidString(AppState.errorMessage)) {
                    AppState.errorMessage = ex.toString();
                }
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            if (!isFinishing()) {
                Utils.dismissProgressDialog();
            }
            // A card read that could not be prepared goes back to the caller as an error.
            if (Utils.isValidString(AppState.errorMessage)) {
                Utils.showSimpleAlert(SwipeCardActivity.this, AppState.errorMessage, true);
                return;
            }

            // FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to
            // ReadCardActivity, so what it returns reaches the original caller. This relies on
            // finish() being called right after startActivity.
            Intent intent = new Intent(context, ReadCardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            // Re-sends every extra read in onCreate under the same key, including the "" fallbacks
            // for mobile number, amount and remarks.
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
            super.onPostExecute(result);
        }
    }
}

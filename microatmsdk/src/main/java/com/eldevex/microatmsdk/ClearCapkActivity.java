/*
 * Clears the IC public keys on the connected card reader as one step of a setup chain, then hands
 * the caller's transaction request on to DownloadPukActivity. onCreate copies the request extras
 * into fields, checkForDevice checks the reader connection, and clearCapk sends the clear command
 * and, only on success, rebuilds an intent from the same fields. Every path ends in finish().
 */
package com.eldevex.microatmsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldevex.microatmsdk.utils.Constants;
import com.eldevex.microatmsdk.utils.Utils;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;

public class ClearCapkActivity extends Activity  {

    private Context context;
    private ProgressBar progressBar;
    private TextView statusView;
    private TextView statusUpdateView;

    /**
     * Request values copied from the launching intent and passed on unchanged; the extra keys used
     * to read and to forward them must stay identical.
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
    private double latitude;
    private double longitude;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.microatm_keyinjection_screen);
        context = this;

        Utils.logD( "onCreate");
        // Read the request values from the intent
        Intent intent = getIntent();
        if (intent != null) {
            superMerchantId = intent.getStringExtra("SUPER_MERCHANTID");
            merchantUserId = intent.getStringExtra("MERCHANT_USERID");
            merchantPassword = intent.getStringExtra("MERCHANT_PASSWORD");
            mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
            // Mobile number, amount and remarks become an empty string when Utils.isValidString
            // rejects them, while ids, password, txn id and IMEI are kept as received and may be
            // forwarded as null.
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
            amountEditable = intent.getBooleanExtra("AMOUNT_EDITABLE",false);
            // Missing coordinates become 0.0 and a missing TYPE falls back to
            // Constants.CASH_WITHDRAWAL, so the next screen always gets a value.
            latitude = intent.getDoubleExtra("LATITUDE", 0.0);
            longitude = intent.getDoubleExtra("LONGITUDE", 0.0);

            type = intent.getIntExtra("TYPE",Constants.CASH_WITHDRAWAL);

        }

        progressBar = findViewById(R.id.progress_bar);
        statusView = findViewById(R.id.tv_status);

        statusView.setText("Clear Capk");
        statusUpdateView = findViewById(R.id.tv_status_update);




        // Called after the views are bound because it may finish the activity at once.
        checkForDevice();


    }

    private void checkForDevice(){

        if(Controler.posConnected()){

            clearCapk();

        }else{

            // Without a reader connection no command is sent and the activity closes with no
            // result set.
            Utils.showToast(context, "Device not connected");
            finish();

        }

    }

    private void clearCapk() {

        // onCreate runs on the UI thread, so runOnUiThread runs this Runnable immediately, before
        // onCreate returns.
        runOnUiThread(new Runnable() {
            public void run() {

                // CLEAR needs no key data, hence the null argument; only commResult is checked.
                CommEnum.COMMRET result =
                        Controler.ICPublicKeyManage(CommEnum.ICPUBLICKEYACTION.CLEAR,null).commResult;

                if (result.equals(CommEnum.COMMRET.NOERROR)) {

                    Utils.logD( "success :");

                    Intent intent = new Intent(context, DownloadPukActivity.class);
                    // FORWARD_RESULT sends DownloadPukActivity's result to whoever started this
                    // activity, which is why this one can finish right after starting it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

                    intent.putExtra("SUPER_MERCHANTID",superMerchantId);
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
                    // Any code other than NOERROR stops the chain here; the failure is only
                    // logged.
                    Utils.logD("failed");
                    finish();
                }

            }
        });

    }


}

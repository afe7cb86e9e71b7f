/*
 * Loads a fixed list of public key records into the card reader, then moves the launch data on to
 * the limits step. onCreate copies the caller's extras into fields and checks that the reader is
 * connected. A Runnable on AsyncTask.SERIAL_EXECUTOR then reads those fields and adds each record
 * with ICPublicKeyAction ADD, in array order. It then starts GetLimitsActivity with
 * FLAG_ACTIVITY_FORWARD_RESULT and finishes. The fields are written only before the Runnable is
 * queued, so the background thread sees them already filled.
 */
package com.eldevex.microatmsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldevex.microatmsdk.data.KeyVerReqModel;
import com.eldevex.microatmsdk.utils.Constants;
import com.eldevex.microatmsdk.utils.Utils;
import com.google.gson.Gson;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.ICPublicKeyResult;
import com.mf.mpos.util.Misc;

/**
 * Loads the fixed public key records in pukKeys into the connected reader, then forwards the
 * caller's extras to GetLimitsActivity.
 */
public class DownloadPukActivity extends Activity {
    /**
     * Holds this activity so the anonymous Runnable can build the next Intent without qualifying
     * the outer instance.
     */
    private Context appContext;
    private ProgressBar progressBar;
    private TextView statusText;
    private TextView statusUpdateText;

    private String superMerchantId;
    private String merchantUserId;
    private String merchantPassword;
    private String mobileNumber;
    private String amount;
    private String remarks;
    private String txnId;
    private String imei;
    /**
     * Stays false when there is no launch intent, which matches the default passed to
     * getBooleanExtra below.
     */
    private boolean amountEditable = false;
    /**
     * Latitude and longitude are 0.0 when the extras are absent, and they are forwarded unchanged.
     */
    private double latitude;
    private double longitude;
    /**
     * Falls back to Constants.CASH_WITHDRAWAL when no TYPE extra is supplied.
     */
    private int type;
    private Gson gson = new Gson();
    private KeyVerReqModel keyVerRequest ;

    /**
     * Each entry is one record written as adjacent string literals that join into a single hex
     * string. When rewrapping, no character may be dropped or added. Records are loaded in array
     * order.
     */
    private final String[] pukKeys = new String[]{"9F0605A0000003339F220102DF050420211231DF060101" +
            "DF070101DF028190A3767ABD1B6AA69D7F3FBF28C092DE9ED1E658BA5F0909AF7A1CCD907373B7210F" +
            "DEB16287BA8E78E1529F443976FD27F991EC67D95E5F4E96B127CAB2396A94D6E45CDA44CA4C4867570" +
            "D6B07542F8D4BF9FF97975DB9891515E66F525D2B3CBEB6D662BFB6C3F338E93B02142BFC44173A3764C5" +
            "6AADD202075B26DC2F9F7D7AE74BD7D00FD05EE430032663D27A57DF040103DF031403BB335A" +
            "8549A03B87AB089D006F60852E4B8060",
    "9F0605A0000003339F220103DF050420221231DF060101DF070101DF0281B0B0627DEE87864F9C18C13B9A1" +
            "F025448BF13C58380C91F4CEBA9F9BCB214FF8414E9B59D6ABA10F941C7331768F47B2127907D857FA39" +
            "AAF8CE02045DD01619D689EE731C551159BE7EB2D51A372FF56B556E5CB2FDE36E23073A44CA215D6C26C" +
            "A68847B388E39520E0026E62294B557D6470440CA0AEFC9438C923AEC9B2098D6D3A1AF5E8B1DE36F4B53" +
            "040109D89B77CAFAF70C26C601ABDF59EEC0FDC8A99089140CD2E817E335175B03B7AA33DDF040103DF03" +
            "1487F0CD7C0E86F38F89A66F8C47071A8B88586F26",
    "9F0605A0000003339F220104DF050420221231DF060101DF070101DF0281F8BC853E6B5365E89E7EE9317C94B02" +
            "D0ABB0DBD91C05A224A2554AA29ED9FCB9D86EB9CCBB322A57811F86188AAC7351C72BD9EF196C5A01ACEF" +
            "7A4EB0D2AD63D9E6AC2E7836547CB1595C68BCBAFD0F6728760F3A7CA7B97301B7E0220184EFC4F653008D9" +
            "3CE098C0D93B45201096D1ADFF4CF1F9FC02AF759DA27CD6DFD6D789B099F16F378B6100334E63F3D35F325" +
            "1A5EC78693731F5233519CDB380F5AB8C0F02728E91D469ABD0EAE0D93B1CC66CE127B29C7D77441A49D09F" +
            "CA5D6D9762FC74C31BB506C8BAE3C79AD6C2578775B95956B5370D1D0519E37906B384736233251E8F09AD7" +
            "9DFBE2C6ABFADAC8E4D8624318C27DAF1DF040103DF0314F527081CF371DD7E1FD4FA414A665036E0F5E6E5"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.microatm_keyinjection_screen);

        this.appContext = this;
        Utils.logD("onCreate");

        Intent intent = getIntent();
        if (intent != null) {
            superMerchantId = intent.getStringExtra("SUPER_MERCHANTID");
            merchantUserId = intent.getStringExtra("MERCHANT_USERID");
            merchantPassword = intent.getStringExtra("MERCHANT_PASSWORD");

            mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
            // Values that Utils.isValidString rejects are replaced by an empty string, so the next
            // screen gets "" instead of the rejected value.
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

            // txnId and imei are not normalised. Intent.getStringExtra returns null for a missing
            // key, and that null is forwarded as is.
            txnId = intent.getStringExtra("TXN_ID");
            imei = intent.getStringExtra("IMEI");

            amountEditable = intent.getBooleanExtra("AMOUNT_EDITABLE", false);
            latitude = intent.getDoubleExtra("LATITUDE", 0.0);
            longitude = intent.getDoubleExtra("LONGITUDE", 0.0);
            type = intent.getIntExtra("TYPE", Constants.CASH_WITHDRAWAL);
            // The cast throws ClassCastException if REQ_MODEL holds a Serializable of another
            // type. It yields null when the extra is absent.
            keyVerRequest = (KeyVerReqModel)intent.getSerializableExtra("REQ_MODEL");
        }

        progressBar = findViewById(R.id.progress_bar);
        statusText = findViewById(R.id.tv_status);
        statusText.setText("Download PUK");
        statusUpdateText = findViewById(R.id.tv_status_update);

        // Connection is checked once on the UI thread before the work is queued. A disconnect
        // after this point is not re-checked inside the loop.
        if (Controler.posConnected()) {
            // The reader calls run on a background thread, off the UI thread.
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    Utils.logD("DownloadPuk ");
                    // Each record passes through Misc.asc2hex before ICPublicKeyManage. Results
                    // are only logged, so a rejected record stops neither the remaining records
                    // nor the move to GetLimitsActivity.
                    for (int i = 0; i < pukKeys.length; i++) {
                        String puk = pukKeys[i];
                        // This counter is 1-based, for example "(1/3)" for the first of three
                        // entries. The next log line uses the 0-based index.
                        Utils.logD("Downlaod PUK length(" + (i+1) + "/" + pukKeys.length + ")");
                        Utils.logD("Downlaod PUK  (" + i + ") : " + puk);
                        ICPublicKeyResult pubKeyResult = Controler.ICPublicKeyManage(CommEnum.ICPUBLICKEYACTION.ADD, Misc.asc2hex(puk));
                        Utils.logD("Result (" + i + ") : " + pubKeyResult.toString());
                        // commResult is logged next to the overall result, so a transport-level
                        // failure can be told apart from a reader refusal in the log.
                        Utils.logD("Comm Result (" + i + ") : " + pubKeyResult.commResult.toString());
                    }
                    // Unlike the AID step, no timestamp is stored after loading.
                    Intent intent = new Intent(appContext, GetLimitsActivity.class);
                    // Because this activity finishes right after, the flag makes GetLimitsActivity
                    // the one that answers whoever started this chain for a result.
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
                    // finish comes after startActivity, so this screen drops out of the back stack
                    // once the next step is launched.
                    finish();

                }
            });
        } else {
            // Without a connected reader, the activity shows a toast and finishes without loading
            // any keys or starting the next step.
            Utils.showToast(appContext, "Device not connected");
            finish();
        }
    }

}

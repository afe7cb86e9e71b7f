/*
 * Performs vendor verification with the connected MPOS reader and then routes to a key-loading
 * screen. onCreate copies the caller's extras and loads a private key from an app asset. It passes
 * a fixed hex key and that key to CertificateUtil.transform to get signature bytes. If Controler
 * reports the reader as connected, it calls Controler.vendorVerify with the key and the signature.
 * On success it opens GetKeysActivity when the stored LOAD_KEK preference is "TRUE" and
 * GetKekActivity otherwise, forwarding all extras and the caller's result; on failure it shows an
 * alert.
 */
package com.eldevex.microatmsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldevex.microatmsdk.utils.Utils;
import com.mf.mpos.pub.Controler;

import java.security.PrivateKey;

import garteto.CertificateUtil;
import garteto.HexCodec;
import garteto.PrefsStore;

public class VendorVerifyActivity extends Activity {
    Context context;
    private TextView statusText, statusUpdateText;
    private ProgressBar progressBar;
    /**
     * Copied from the launching intent and forwarded untouched to whichever screen comes next.
     * mobileNumber, amount and remarks fall back to "".
     */
    String superMerchantId, merchantUserId, merchantPassword, mobileNumber, amount, remarks, txnId, imei;
    boolean amountEditable = false;
    double latitude, longitude;
    int type;

    /**
     * Read after a successful verification to choose the next screen.
     */
    PrefsStore settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.microatm_keyinjection_screen);
        context = this;

        Utils.logD("onCreate Vendor Verification");
        settings = new PrefsStore(context);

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
            type = intent.getIntExtra("TYPE", 2);
        }


        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        statusText = (TextView) findViewById(R.id.tv_status);
        statusText.setText("Vendor Verification");
        statusUpdateText = (TextView) findViewById(R.id.tv_status_update);

        // These bytes are the input to CertificateUtil.transform, and the same hex text is decoded
        // again inside the Runnable as the key argument of vendorVerify.
        final String vendorKey = "969b5b7084e1cc34a24add51cacd8e93bc23950235c5b908edfe88c398048c6c";
        final VendorVerifyActivity activity = this;

        try {

            // A failure while opening the asset, loading the key or transforming the bytes jumps
            // to the catch, which only logs. The screen then stays open with no navigation and no
            // result.
            PrivateKey key = CertificateUtil.loadPrivateKey(getAssets().open("eldevex.cer"));
            byte[] byteToSend = HexCodec.hexToBytes(vendorKey);
            // The signature is computed before the connection check, so it is built even when the
            // reader then turns out to be disconnected.
            final byte[] signature = CertificateUtil.transform(byteToSend, key);

            if (Controler.posConnected()) {

                // onCreate already runs on the main thread, so this runs at once, and vendorVerify
                // plus the navigation all execute on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        // Same text as the outer vendorKey, so vendorVerify receives the key that
                        // was transformed above.
                        String vendorKey = "969b5b7084e1cc34a24add51cacd8e93bc23950235c5b908edfe88c398048c6c";

                        String signatureString = "";
                        // A null signature is sent as the empty hex string.
                        if (signature == null)
                            signatureString = "";
                        else {
                            // Hex-encodes each byte as two uppercase digits. The & 0xFF turns byte
                            // -1 into 255, which gives "FF", and byte 10 gives "a", padded to
                            // "0A".
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int i = 0; i < signature.length; i++) {
                                String tmp = Integer.toHexString(signature[i] & 0xFF);

                                if (tmp.length() == 1)
                                    tmp = "0" + tmp;

                                stringBuilder.append(tmp.toUpperCase());
                            }

                            signatureString = stringBuilder.toString();
                        }

                        // The hex text built above is decoded straight back to bytes, so the
                        // signature reaches vendorVerify after a round trip through that encoding.
                        boolean ret = Controler.vendorVerify(HexCodec.hexToBytes(vendorKey), HexCodec.hexToBytes(signatureString));

                        if (ret) {

                            String kekWorkingKeyType = settings.prefs.get("LOAD_KEK");

                            // Only a stored LOAD_KEK equal to "TRUE", in any letter case, leads to
                            // GetKeysActivity. A missing or different value leads to
                            // GetKekActivity.
                            if (Utils.isValidString(kekWorkingKeyType) && kekWorkingKeyType.equalsIgnoreCase("TRUE")) {
                                Intent intent = new Intent(context, GetKeysActivity.class);
                                // Forwarding the result and then finishing passes the caller's
                                // pending result on to the next screen.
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
                            } else {
                                Intent intent = new Intent(context, GetKekActivity.class);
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
                            }
                        } else {
                            // On a false return nothing is forwarded, and this method does not
                            // call finish itself.
                            Utils.showSimpleAlert(activity, "Vendor Verification Failed", true);
                        }
                    }
                });
            } else {
                // Without a reader the screen closes with no result set.
                Utils.showToast(context, "Device not connected");
                finish();
            }


        } catch (Exception ex) {
            Utils.logE(ex);
        }


    }


}

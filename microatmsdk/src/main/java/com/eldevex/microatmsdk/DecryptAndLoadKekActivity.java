/*
 * Decrypts the key-encryption key held in AppState.kekResponse with the transmission key from a
 * string resource and injects it into the connected card reader. onCreate reads the request extras
 * and splits the server string into a 32-hex-digit encrypted KEK and a trailing check value. It
 * then calls TripleDesEcbDecrypt, which uses decrypt once for the KEK and once for a check block.
 * checkForDevice loads the key through Controler.LoadKek and hands the load outcome, with every
 * request extra unchanged, to KekVerfActivity, finishing this screen in every case.
 * AppState.kekResponse must be set before this activity starts, since onCreate dereferences it
 * without a check.
 */
package com.eldevex.microatmsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldevex.microatmsdk.data.KekVerificationRequestModel;
import com.eldevex.microatmsdk.utils.Constants;
import com.eldevex.microatmsdk.utils.Utils;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.LoadKekResult;
import com.mf.mpos.util.Misc;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import garteto.AppState;

public class DecryptAndLoadKekActivity extends Activity {

    Context context;
    private ProgressBar progressBar;

    private TextView statusView;
    private TextView statusUpdateView;


    /**
     * Request extras copied from the launching intent only so they can be forwarded unchanged to
     * KekVerfActivity.
     */
    String superMerchantId;
    String merchantUserId;
    String merchantPassword;
    String mobileNumber;
    String amount;
    String remarks;
    String txnId;
    String imei;
    boolean amountEditable = false;
    double latitude;
    double longitude;
    int type;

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
            // Only mobile number, amount and remarks are replaced by "" when Utils.isValidString
            // rejects them; the other string extras stay null when absent and are forwarded as
            // null.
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
            latitude = intent.getDoubleExtra("LATITUDE", 0.0);
            longitude = intent.getDoubleExtra("LONGITUDE", 0.0);

            type = intent.getIntExtra("TYPE",Constants.CASH_WITHDRAWAL);

        }

        progressBar = findViewById(R.id.progress_bar);

        statusView = findViewById(R.id.tv_status);
        statusView.setText("Decrypt Kek");

        statusUpdateView = findViewById(R.id.tv_status_update);


        // getKek() must hold at least 32 characters: the first 32 (16 bytes as hex, a
        // double-length key) are the encrypted KEK and the rest is the server's check value; a
        // shorter string makes substring throw, and a null kekResponse throws before that.
        final String kekkcvFromServer =  AppState.kekResponse.getKek();
        final String kekServer = kekkcvFromServer.substring(0, 32);
        final String kcvServer = kekkcvFromServer.substring(32);
        Utils.logD("kekkcvFromServer = " +kekkcvFromServer);
        Utils.logD("kekServer = " +kekServer);
        Utils.logD("kcvServer = " +kcvServer);



        // Sixteen hex digits, one 8-byte DES block, which TripleDesEcbDecrypt decrypts with the
        // encrypted KEK as key to produce the six check digits it appends.
        final String MKCheckValueParam = "0000000000000000";

        Utils.logD("MKCheckValueParam = " +MKCheckValueParam);

        // The integrating app provides its transmission key by overriding this string resource
        final String transmissionKey = getString(R.string.transmission_key);

        // Used only to name the SecretKeySpec; decrypt always asks for the DESede/ECB/NOPadding
        // cipher itself.
        final String algorithm = "DESede";
        Utils.logD("algorithm = " +algorithm);

        // The transmission key must decode to 16 or 24 bytes, otherwise decrypt returns null and
        // this result is "".
        final String kekKcvDecrypted= TripleDesEcbDecrypt(transmissionKey,kekServer,MKCheckValueParam,algorithm);
        // A failed decryption answers "" and goes back to the caller as an error.
        if (!Utils.isValidString(kekKcvDecrypted)) {
            Utils.showSimpleAlert(this, "Kek decryption failed", true);
            return;
        }

        // With a 16-byte KEK written as two hex digits per byte, the result is 32 digits of KEK
        // followed by 6 check digits, so index 32 splits them.
        final String kekDecrypted = kekKcvDecrypted.substring(0,32);
        final String kcvDecrypted = kekKcvDecrypted.substring(32);

        Utils.logD("kcvDecrypted = " +kcvDecrypted);


        // The reader receives the decrypted KEK joined to the check value exactly as the server
        // sent it; with a 6-digit server check value this is 32 + 6 = 38 characters.
        final String kekToBeLoaded = kekDecrypted + kcvServer;



        checkForDevice(kekToBeLoaded);


    }

    private void checkForDevice(final String kekToBeLoaded){

        // Without a connected reader nothing is loaded and nothing is reported to the server; a
        // toast is shown and the activity finishes.
        if(Controler.posConnected()){

            // checkForDevice is called from onCreate on the main thread, so runOnUiThread runs
            // this block at once rather than later.
            runOnUiThread(new Runnable() {
                public void run() {

                    //Load KEK
                    byte[] formatKek = Misc.asc2hex(kekToBeLoaded, 0, 16, 0);
                    byte[] formatKcv = Misc.asc2hex(kekToBeLoaded, 16, 16, 0);
                    byte[] formatKekKcv = Misc.asc2hex(kekToBeLoaded, 32, 6, 0);

                    LoadKekResult loadKekResult = Controler.LoadKek(
                            CommEnum.KEKTYPE.DOUBLE,formatKek,formatKcv,formatKekKcv);


                    KekVerificationRequestModel kekVerificationRequestModel = new KekVerificationRequestModel();
                    kekVerificationRequestModel.setKekHistoryId(AppState.kekResponse.getKekHistoryId());
                    kekVerificationRequestModel.setUserId(AppState.kekResponse.getUserId());

                    // Both outcomes go on to KekVerfActivity; only the status string in the model
                    // differs, so a failed load is reported as well.
                    if(loadKekResult.loadResult){
                        kekVerificationRequestModel.setStatus("success");
                    }else{
                        kekVerificationRequestModel.setStatus("fail");
                    }

                    Intent intent = new Intent(context, KekVerfActivity.class);
                    // FLAG_ACTIVITY_FORWARD_RESULT together with finish() hands this activity's
                    // result slot to the next screen, so the final result of the chain reaches
                    // whoever started this one for a result.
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

                    // KekVerfActivity reads this back with getSerializableExtra, so the model
                    // travels as a Serializable.
                    intent.putExtra("REQ_MODEL", kekVerificationRequestModel);

                    startActivity(intent);
                    finish();

                }
            });
        }else{

            Utils.showToast(context, "Device not connected");
            finish();

        }
    }

    /**
     * Returns srcStr decrypted under keyStr as hex, followed by the first six hex digits of KcvStr
     * decrypted under the raw bytes of srcStr. Because srcStr also serves as a key, it must decode
     * to 16 or 24 bytes. If either decryption fails, "" is returned, never a partial string; for
     * example, a 32-digit srcStr gives 32 + 6 = 38 characters.
     */
    private static String TripleDesEcbDecrypt(String keyStr, String srcStr,String KcvStr, String keyAlgorithm) {

        StringBuffer sb = new StringBuffer();
        sb.setLength(0);

        byte[] keyByte = Utils.hexString2ByteArray(keyStr);
        byte[] srcBytes = Utils.hexString2ByteArray(srcStr);

        byte[] retByte = decrypt(keyByte, srcBytes, keyAlgorithm);

        if (null != retByte) {
            sb.append(Utils.showResult16Str(retByte));
        } else {
            return "";
        }

        // The check value block is decrypted with the encrypted KEK bytes as key
        byte[] KcvByte = decrypt(srcBytes, Utils.hexString2ByteArray(KcvStr), keyAlgorithm);

        if (null != KcvByte) {
            String KcvFullString = Utils.showResult16Str(KcvByte);
            // Keeps only the first six characters of the decrypted check block's text; an 8-byte
            // block printed as hex has 16.
            sb.append(KcvFullString.subSequence(0,6));

        } else {
            return "";
        }

        return sb.toString();
    }

    // Triple DES ECB decryption; a 16 byte key is expanded to 24 bytes, returns null on failure
    private static byte[] decrypt(byte[] keyByte, byte[] srcBytes, String keyAlgorithm) {

        try {
            byte[] key = new byte[24];

            // A 16-byte key K1|K2 becomes K1|K2|K1 by copying its first 8 bytes to the end; any
            // length other than 16 or 24 returns null.
            if (keyByte.length == 16) {
                System.arraycopy(keyByte, 0, key, 0, 16);
                System.arraycopy(keyByte, 0, key, 16, 8);
            } else if (keyByte.length == 24) {
                System.arraycopy(keyByte, 0, key, 0, 24);
            } else {
                return null;
            }

            SecretKeySpec k = new SecretKeySpec(key, keyAlgorithm);

            // With ECB and no padding, srcBytes must be a whole number of 8-byte blocks; otherwise
            // doFinal throws, and the last catch turns that into a null result.
            Cipher c = Cipher.getInstance("DESede/ECB/NOPadding");
            c.init(Cipher.DECRYPT_MODE, k);
            return c.doFinal(srcBytes);

        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }

        return null;
    }



}

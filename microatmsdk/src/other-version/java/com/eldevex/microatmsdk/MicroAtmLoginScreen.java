/*
 * Runs the login step of a card-terminal transaction flow: it reads the caller's merchant,
 * transaction and location extras, rejects the launch if any required one is missing, and makes
 * sure the location and Wi-Fi-state permissions are granted. Once they are, a background LoginTask
 * posts the hashed credentials to the login endpoint and stores the returned merchant master and
 * permission data in SessionData and SessionStore preferences. On success it forwards all the
 * original extras to one of two key-injection screens, chosen by transaction type and the
 * merchant's permission flags, and finishes. Errors pass between the background task and the UI
 * thread through the shared SessionData.errorMessage field.
 */
package com.eldevex.microatmsdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.eldevex.microatmsdk.data.EldeVexUtils;
import com.eldevex.microatmsdk.data.MerchantLoginData;
import com.eldevex.microatmsdk.data.MerchantMasterData;
import com.eldevex.microatmsdk.data.MerchantPermissionData;
import com.eldevex.microatmsdk.data.MerchantRegistrationData;
import com.eldevex.microatmsdk.data.MerchantRegistrationResponse;
import com.eldevex.microatmsdk.utils.Utils;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import garteto.ApiClient;
import garteto.MessageAlertDialog;
import garteto.SessionData;
import garteto.SessionStore;

public class MicroAtmLoginScreen extends Activity {

    private Context appContext;
    private MessageAlertDialog progressAlert;
    /**
     * One Gson instance serialises both the login request and the merchant data later saved to
     * preferences.
     */
    private Gson gson = new Gson();
    private SessionStore sessionStore;
    private String superMerchantId;
    private String merchantUserId;
    private String merchantPassword;
    private String mobileNumber;
    private String amount;
    private String remarks;
    private String txnId;
    private String imei;
    /**
     * Copied unchanged into the next screen's intent; this class never reads it otherwise.
     */
    private boolean amountEditable = false;
    /**
     * Element 0 also serves as the preferences key written in checkPermissions and as the single
     * permission checked in onActivityResult, so reordering this array changes both.
     */
    String[] requiredPermissions = {Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private double latitude;
    private double longitude;
    private SharedPreferences prefs;
    /**
     * Read from the TYPE extra with a default of 2; the value 11 selects the POS key-injection
     * screen in onPostExecute.
     */
    private int transactionType;
    private boolean finished = false;
    private int microAtmManufacturer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.microatm_blank_screen);
        appContext = MicroAtmLoginScreen.this;
        sessionStore = new SessionStore(appContext);
        // Mode 0 is Context.MODE_PRIVATE, so the file is visible only to this app.
        prefs = getSharedPreferences("matm_sdk", 0);
        Intent intent = getIntent();
        if (intent != null) {
            superMerchantId = intent.getStringExtra("SUPER_MERCHANTID");
            merchantUserId = intent.getStringExtra("MERCHANT_USERID");
            merchantPassword = intent.getStringExtra("MERCHANT_PASSWORD");
            mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
            // Blank optional fields become empty strings so they can be forwarded later without
            // null extras.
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
            transactionType = intent.getIntExtra("TYPE", 2);
            microAtmManufacturer = intent.getIntExtra("MICROATM_MANUFACTURER", 2);
            // Stored as text because the preferences wrapper is written through putString here.
            sessionStore.preferences.putString("MICROATM_MANUFACTURER", String.valueOf(microAtmManufacturer));

        }
        // Only the first failing check shows a toast; e.g. a missing IMEI and a missing
        // transaction id report just "Invalid IMEI", and the activity finishes without asking for
        // permissions.
        boolean valid = true;
        if (!Utils.isValidString(imei)) {
            valid = false;
            Utils.showToast(appContext, "Invalid IMEI");
            MicroAtmLoginScreen.this.finish();
        } else if (!Utils.isValidString(txnId)) {
            valid = false;
            Utils.showToast(appContext, "Invalid Transaction Id");
            MicroAtmLoginScreen.this.finish();
        } else if (latitude == 0.0) {
            valid = false;
            Utils.showToast(appContext, "Invalid Latitude");
            MicroAtmLoginScreen.this.finish();
        } else if (longitude == 0.0) {
            valid = false;
            Utils.showToast(appContext, "Invalid Longitude");
            MicroAtmLoginScreen.this.finish();
        }

        if (valid) {
            checkPermissions();
        }
    }

    // Shows a pending error message, if any; returns true when there was none.
    private boolean showServerMessageIfAny() {
        // Returns false when a dialog was shown, which onPostExecute uses to stop before any
        // navigation.
        boolean noMessage = true;
        try {
            if (!MicroAtmLoginScreen.this.isFinishing() && SessionData.errorMessage != null &&
                    SessionData.errorMessage.length() > 0) {
                progressAlert = new MessageAlertDialog(this, SessionData.errorMessage, true, false, false, false);
                progressAlert.setTitle(getString(R.string.alert_dialog_title));
                progressAlert.setCancelable(false);
                // Cleared before showing so the same message is not displayed again on a later
                // call.
                SessionData.errorMessage = "";
                Utils.dismissProgressDialog();
                noMessage = false;
                progressAlert.show();
            }
        } catch (Exception e) {
            Utils.logE(e);
        }
        return noMessage;
    }

    /**
     * Asks only for the permissions still missing; if none are missing the login starts
     * immediately, otherwise it waits for onRequestPermissionsResult with request code 100.
     */
    private void checkPermissions() {
        Utils.logD("check permissions");
        List<String> ungrantedPermissions = ungrantedPermissions();
        if (!ungrantedPermissions.isEmpty()) {
            String[] permissionList = new String[ungrantedPermissions.size()];
            permissionList = ungrantedPermissions.toArray(permissionList);
            ActivityCompat.requestPermissions(MicroAtmLoginScreen.this, permissionList, 100);
            // Records under the first permission's name that a request has been issued; commit
            // writes synchronously.
            SharedPreferences.Editor prefsEditor = MicroAtmLoginScreen.this.prefs.edit();
            prefsEditor.putBoolean(requiredPermissions[0], true);
            prefsEditor.commit();
        } else {
            Utils.logD("proceed after permission");
            proceedAfterPermission();
        }
    }

    /**
     * Returns an ArrayList, which is why onRequestPermissionsResult can cast the result to
     * ArrayList.
     */
    private List<String> ungrantedPermissions() {
        List<String> permissions = new ArrayList<>();
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(appContext, permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }
        Utils.logD("permissions ungranted :" + permissions.toString());
        return permissions;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only responses to this class's own request code 100 are handled.
        if (requestCode != 100) {
            return;
        }
        // Stays false for an empty result array, as when the request is interrupted; for results
        // [GRANTED, DENIED] the loop sets true, then false, and breaks.
        boolean allgranted = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                allgranted = true;
            } else {
                allgranted = false;
                break;
            }
        }
        if (allgranted) {
            Utils.logD("allgranted");

            proceedAfterPermission();
        } else if (Utils.isValidArrayList((ArrayList<String>) ungrantedPermissions())) {
            Utils.logD("list ungrantedpermissions :" + ungrantedPermissions().toString());

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.need_permissions));
            builder.setMessage(getString(R.string.device_permission));
            builder.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Requests the full list again, not only the missing ones; already granted
                    // entries come back granted.
                    ActivityCompat.requestPermissions(MicroAtmLoginScreen.this, requiredPermissions, 100);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } else {
            Utils.logD("else allgranted");
            // Reached when the results were not all granted yet nothing is missing any more, so no
            // login is started from here.
            Toast.makeText(getBaseContext(), getString(R.string.unable_toget_permission), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 resumes the flow only if the first required permission is now granted.
        if (requestCode == 101) {
            if (ActivityCompat.checkSelfPermission(this, requiredPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
                proceedAfterPermission();
            } else {
                Utils.logD("permission");
            }
        }
    }

    /**
     * Nothing happens when the user id or password is blank, so the screen stays open with no
     * login request.
     */
    private void proceedAfterPermission() {
        Utils.logD("proceedAfterPermission method");
        if (Utils.isValidString(merchantUserId) && Utils.isValidString(merchantPassword)) {
            MerchantRegistrationData requestModel = new MerchantRegistrationData();
            requestModel.setMerchantId(merchantUserId);
            requestModel.setMerchantPin(Utils.getMDHash(merchantPassword));
            // The super-merchant key is attached only when the SUPER_MERCHANTID extra is exactly
            // "1".
            if ("1".equals(superMerchantId)) {
                requestModel.setSuperMerchantSkey("YOUR_SUPER_MERCHANT_SKEY");
            }
            MicroAtmLoginScreen.LoginTask loginTask = new MicroAtmLoginScreen.LoginTask();
            loginTask.execute(new MerchantRegistrationData[]{requestModel});
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Dismisses the shared progress dialog only when the activity is being destroyed
            // without finishing, such as on a configuration change.
            if (!MicroAtmLoginScreen.this.isFinishing()) {
                Utils.dismissProgressDialog();
            }
        } catch (Exception e) {
            Utils.logE(e.toString());
        }
        super.onDestroy();
    }

    /**
     * Raw AsyncTask: doInBackground always returns null, and the outcome is carried by SessionData
     * fields instead of the result object.
     */
    final class LoginTask extends AsyncTask {
        @Override
        protected final void onPreExecute() {
            // Resets the shared error so onPostExecute sees only messages produced by this login
            // attempt.
            SessionData.errorMessage = "";
            try {
                if (!MicroAtmLoginScreen.this.isFinishing()) {
                    Utils.dismissProgressDialog();
                    // Opens the progress dialog that onPostExecute, showServerMessageIfAny or
                    // onDestroy later dismisses.
                    Utils.getProgressDialog(appContext);

                }
            } catch (Exception e) {
                Utils.logE(e.toString());
            }
        }

        protected final Object doInBackground(Object[] objects) {
            return this.requestLogin((MerchantRegistrationData[]) objects);
        }

        /**
         * Runs off the UI thread, so it only records data and errors; every UI step waits for
         * onPostExecute.
         */
        private Object requestLogin(MerchantRegistrationData... params) {
            try {
                String url = EldeVexUtils.getLoginUrl();
                MerchantRegistrationData requestModel = params[0];
                String requestJson;
                // If the URL or request is invalid the method falls through silently and no error
                // message is set.
                if (Utils.isValidString(url) && requestModel != null) {
                    requestJson = gson.toJson(requestModel);
                    if (Utils.isValidString(requestJson)) {
                        InputStream is = ApiClient.post(url, requestJson, appContext, imei, superMerchantId);

                        if (is != null) {
                            MerchantRegistrationResponse responseModel = (MerchantRegistrationResponse)
                                    Utils.parseResponse(is, MerchantRegistrationResponse.class, appContext);
                            if (responseModel != null) {
                                Utils.logD(responseModel.toString());
                                // A failed status or missing data stores the server's own message,
                                // which onPostExecute then shows in a dialog.
                                if (responseModel.isStatus() && responseModel.getData() != null) {
                                    MerchantLoginData loginData = responseModel.getData();
                                    if (loginData != null) {
                                        Utils.logD(loginData.toString());

                                        MerchantMasterData merchantMasterData = loginData.getMerchantMasterData();
                                        if (merchantMasterData != null) {
                                            SessionData.merchantMasterData = merchantMasterData;
                                            // requestJson is reused as a scratch variable for each
                                            // value saved to preferences after the request has
                                            // been sent.
                                            requestJson = gson.toJson(SessionData.merchantMasterData);
                                            sessionStore.preferences.putString("MERCHANT_DATA", requestJson);
                                        } else {
                                            // Without master data the login is incomplete.
                                            SessionData.errorMessage = getString(R.string.response_null);
                                        }

                                        MerchantPermissionData merchantPermissionData = loginData.getMerchantPermissionData();
                                        if (merchantPermissionData != null) {
                                            SessionData.merchantPermissionData = merchantPermissionData;
                                            requestJson = gson.toJson(SessionData.merchantPermissionData);
                                            sessionStore.preferences.putString("MERCHANT_PERMISSION_DATA", requestJson);
                                        }
                                        sessionStore.preferences.putString("USERNAME", requestModel.getMerchantId());
                                        if (merchantMasterData != null) {
                                            requestJson = String.valueOf(merchantMasterData.getId());
                                            sessionStore.preferences.putString("MERCHANT_ID", requestJson);
                                        }
                                    }
                                } else {
                                    SessionData.errorMessage = responseModel.getMessage();
                                }
                            } else {
                                SessionData.errorMessage = getString(R.string.response_null);
                            }
                        } else if (!Utils.isValidString(SessionData.errorMessage)) {
                            SessionData.errorMessage = getString(R.string.response_null);
                        }
                    }
                }
            } catch (Exception e) {
                Utils.logE(e);
                // An earlier, more specific message wins over the exception text.
                if (!Utils.isValidString(SessionData.errorMessage)) {
                    SessionData.errorMessage = e.toString();
                }
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object obj) {
            try {
                if (!MicroAtmLoginScreen.this.isFinishing()) {
                    Utils.dismissProgressDialog();
                }
            } catch (Exception e) {
                Utils.logE(e.toString());
            }
            // Navigation happens only when no error dialog was shown and permission data is
            // present; otherwise the screen stays on the dialog.
            if (showServerMessageIfAny() && SessionData.merchantPermissionData != null) {
                final Integer microAtmEnable = SessionData.merchantPermissionData.getMicroAtmEnable();
                if (microAtmEnable != null && microAtmEnable.intValue() == 1) {
                    // Type 11 is a purchase, which also needs the POS permission
                    if (transactionType == 11) {

                        // Comparing from Integer.valueOf(1) treats a null POS flag as disabled
                        // instead of throwing.
                        if (Integer.valueOf(1).equals(SessionData.merchantPermissionData.getMamtPosEnable())) {
                            Utils.logD("purchase");
                            Intent keyInjectionIntent = new Intent(appContext, MATMKeyInjectionMosambeeScreen.class);
                            // FLAG_ACTIVITY_FORWARD_RESULT makes the started screen's result go to
                            // this activity's caller, so finishing here still returns the
                            // transaction outcome to it.
                            keyInjectionIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

                            keyInjectionIntent.putExtra("SUPER_MERCHANTID", superMerchantId);
                            keyInjectionIntent.putExtra("MERCHANT_USERID", merchantUserId);
                            keyInjectionIntent.putExtra("MERCHANT_PASSWORD", merchantPassword);
                            keyInjectionIntent.putExtra("MOBILE_NUMBER", mobileNumber);
                            keyInjectionIntent.putExtra("AMOUNT", amount);
                            keyInjectionIntent.putExtra("AMOUNT_EDITABLE", amountEditable);
                            keyInjectionIntent.putExtra("REMARKS", remarks);
                            keyInjectionIntent.putExtra("TXN_ID", txnId);
                            keyInjectionIntent.putExtra("IMEI", imei);
                            keyInjectionIntent.putExtra("LATITUDE", latitude);
                            keyInjectionIntent.putExtra("LONGITUDE", longitude);
                            keyInjectionIntent.putExtra("TYPE", transactionType);
                            startActivity(keyInjectionIntent);
                            // Finishing after the start keeps this login screen out of the back
                            // stack.
                            MicroAtmLoginScreen.this.finish();
                        } else {
                            Utils.logD("purchase not enabled");
                            closeWithError("Purchase option is not enabled for this user");
                        }

                    } else {
                        // Every transaction type other than 11 goes to this key-injection screen,
                        // with the same extras as the purchase branch.
                        Intent keyInjectionIntent = new Intent(appContext, MATMKeyInjectionScreen.class);
                        keyInjectionIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

                        keyInjectionIntent.putExtra("SUPER_MERCHANTID", superMerchantId);
                        keyInjectionIntent.putExtra("MERCHANT_USERID", merchantUserId);
                        keyInjectionIntent.putExtra("MERCHANT_PASSWORD", merchantPassword);
                        keyInjectionIntent.putExtra("MOBILE_NUMBER", mobileNumber);
                        keyInjectionIntent.putExtra("AMOUNT", amount);
                        keyInjectionIntent.putExtra("AMOUNT_EDITABLE", amountEditable);
                        keyInjectionIntent.putExtra("REMARKS", remarks);
                        keyInjectionIntent.putExtra("TXN_ID", txnId);
                        keyInjectionIntent.putExtra("IMEI", imei);
                        keyInjectionIntent.putExtra("LATITUDE", latitude);
                        keyInjectionIntent.putExtra("LONGITUDE", longitude);
                        keyInjectionIntent.putExtra("TYPE", transactionType);
                        startActivity(keyInjectionIntent);
                        MicroAtmLoginScreen.this.finish();
                    }
                } else {
                    // With the flag missing or not 1 the merchant sees an alert and no result is
                    // set here.
                    Utils.showSimpleAlert(MicroAtmLoginScreen.this,
                            getString(R.string.microatm_disabled), true, false, false, false);
                }
            }
            super.onPostExecute(obj);
        }
    }

    /**
     * TRANS_STATUS is always false; a non-empty message returns RESULT_OK with that message, while
     * an empty or invalid one returns RESULT_CANCELED, and the transaction id is echoed back in
     * both cases.
     */
    public final void closeWithError(String message) {
        Utils.logD("closeError");
        Intent intent = new Intent();
        intent.putExtra("TRANS_STATUS", false);
        Utils.logD("TRANS_STATUS : false");
        intent.putExtra("MESSAGE", message);
        Utils.logD("MESSAGE : " + message);
        intent.putExtra("TXN_ID", txnId);
        Utils.logD("TXN ID :" + txnId);
        if (Utils.isValidString(message)) {
            MicroAtmLoginScreen.this.setResult(RESULT_OK, intent);
        } else {
            MicroAtmLoginScreen.this.setResult(RESULT_CANCELED, intent);
        }
        MicroAtmLoginScreen.this.finish();
    }
}

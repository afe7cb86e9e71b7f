/*
 * Validates the host's request, obtains location, Wi-Fi and, from Android 12 on, Bluetooth
 * permissions, then logs the merchant in. If micro ATM use is allowed, it starts
 * DeviceConnectActivity with the same extras. After onCreate's checks pass, getPermissions either
 * calls proceedAfterPermission directly or requests permissions and lets
 * onRequestPermissionsResult resume the flow. LoginTask posts the hashed credentials, and its
 * background step stores master and permission data in AppState and PrefsStore. onPostExecute then
 * reads AppState.merchantPermissionData to choose between an error result, an alert or the next
 * screen, while AppState.errorMessage carries failures to showPendingError.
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
import android.os.Build;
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
import com.eldevex.microatmsdk.utils.Constants;
import com.eldevex.microatmsdk.utils.Utils;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import garteto.AppState;
import garteto.HttpClient;
import garteto.MessageDialog;
import garteto.PrefsStore;

public class MicroAtmLoginScreen extends Activity {

    /**
     * Request extras forwarded unchanged to DeviceConnectActivity; txnId is also echoed back in
     * finishWithError's result.
     */
    private String superMerchantId, merchantUserId, merchantPassword, mobileNumber, amount, remarks,
            txnId, imei;
    private double latitude, longitude;
    private Context context;
    private int type, manufacturer;
    private boolean amountEditable = false;
    private Gson gson = new Gson();
    private MessageDialog messageDialog;
    private PrefsStore prefsHelper;

    /**
     * Requested below Android 12; its first entry also serves as the preference key in
     * getPermissions and as the only permission onActivityResult checks.
     */
    String[] basicPermissions = new String[]{Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    /**
     * Requested as a whole on Android 12 and later, where the Bluetooth scan, connect and
     * advertise permissions are runtime permissions.
     */
    String[] extendedPermissions = new String[]{Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE,
    };

    /**
     * Private "matm_sdk" preferences; the only write this class makes is the flag set in
     * getPermissions.
     */
    private SharedPreferences preferences;
    private boolean loginInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.microatm_blank_screen);
        context = this;
        prefsHelper = new PrefsStore(context);

        preferences = getSharedPreferences("matm_sdk", MODE_PRIVATE);

        Intent intent;
        if ((intent = getIntent()) != null) {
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
            type = intent.getIntExtra("TYPE", Constants.CASH_WITHDRAWAL);

            // Stored on every start, overwriting the earlier value; when the extra is missing,
            // Constants.MoreFun is stored as its decimal string.
            manufacturer = intent.getIntExtra("MICROATM_MANUFACTURER", Constants.MoreFun);
            prefsHelper.prefs.put("MICROATM_MANUFACTURER", String.valueOf(manufacturer));
        }
        // The checks run in this order and stop at the first failure, which shows a toast and
        // finishes without setResult, so the caller sees RESULT_CANCELED with no data. A
        // coordinate of exactly 0.0 counts as missing, which also catches an absent extra because
        // getDoubleExtra defaults to 0.0. An amount is required only for PURCHASE.
        boolean status = true;
        if (!Utils.isValidString(imei)) {
            status = false;
            Utils.showToast(context, "Invalid IMEI");
            finish();
        } else if (!Utils.isValidString(txnId)) {
            status = false;
            Utils.showToast(context, "Invalid Transaction Id");
            finish();
        } else if (latitude == 0.0) {
            status = false;
            Utils.showToast(context, "Invalid Latitude");
            finish();
        } else if (longitude == 0.0) {
            status = false;
            Utils.showToast(context, "Invalid Longitude");
            finish();
        } else if (type == Constants.PURCHASE && !Utils.isValidString(amount)) {
            status = false;
            Utils.showToast(context, "Invalid Amount");
            finish();
        }

        if (status) {
            getPermissions();
        }

    }

    // Requests any missing permissions, otherwise continues with the login
    private void getPermissions() {
        Utils.logD("check permissions");
        List<String> ungrantedPermissions = getUngrantedPermissions();
        // On Android 12 and later the whole extended set is requested even if only one permission
        // is missing; earlier versions ask only for the missing ones. Request code 100 routes the
        // answer to onRequestPermissionsResult.
        if (!ungrantedPermissions.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ActivityCompat.requestPermissions(this, extendedPermissions, 100);
            } else {
                ActivityCompat.requestPermissions(this,
                        ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]), 100);
            }
            // Records, under the Wi-Fi permission's name, that a request was made; this class
            // never reads the flag back.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(basicPermissions[0], true);
            editor.commit();
            // The login now waits for onRequestPermissionsResult instead of running here.
            return;
        }
        Utils.logD("proceed after permission");
        proceedAfterPermission();
    }

    /**
     * Shows AppState.errorMessage in a non-cancelable dialog and clears it, returning false in
     * that case. It returns true when no message is pending, when the activity is finishing, or
     * when building the dialog throws.
     */
    private boolean showPendingError() {
        boolean noPendingError = true;
        try {

            if (!isFinishing() && AppState.errorMessage != null
                    && AppState.errorMessage.length() > 0) {
                messageDialog = new MessageDialog(MicroAtmLoginScreen.this, AppState.errorMessage, true);
                messageDialog.setTitle(getString(R.string.alert_dialog_title));
                messageDialog.setCancelable(false);

                AppState.errorMessage = "";
                Utils.dismissProgressDialog();
                noPendingError = false;
                messageDialog.show();
            }
        } catch (Exception e) {
            Utils.logE(e);
        }
        return noPendingError;
    }

    /**
     * Checks the same list that would be requested at this SDK level; an empty result lets the
     * login go ahead.
     */
    private List<String> getUngrantedPermissions() {
        List<String> permissionsToBeGranted = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            for (String permission : extendedPermissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToBeGranted.add(permission);
                }
            }
        } else {
            for (String permission : basicPermissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToBeGranted.add(permission);
                }
            }
        }

        Utils.logD("permissions ungranted :" + permissionsToBeGranted.toString());
        return permissionsToBeGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            boolean isGranted = false;

            // isGranted ends true only when every entry is granted; an empty grantResults array
            // leaves it false.
            for (int i = 0; i < grantResults.length; i++) {

                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    isGranted = true;
                } else {
                    isGranted = false;
                    break;
                }
            }
            if (isGranted) {
                Utils.logD("allgranted");
                proceedAfterPermission();
            } else if (Utils.isValidArrayList((ArrayList) getUngrantedPermissions())) {

                Utils.logD("list ungrantedpermissions :" + getUngrantedPermissions().toString());
                AlertDialog.Builder builder = new AlertDialog.Builder(MicroAtmLoginScreen.this);
                builder.setTitle(getString(R.string.need_permissions));
                builder.setMessage(getString(R.string.device_permission));
                builder.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            ActivityCompat.requestPermissions(MicroAtmLoginScreen.this,
                                    extendedPermissions,
                                    100
                            );
                        } else {
                            ActivityCompat.requestPermissions(MicroAtmLoginScreen.this,
                                    basicPermissions,
                                    100
                            );
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                Utils.logD("else allgranted");
                Toast.makeText(getBaseContext(), getString(R.string.unable_toget_permission), Toast.LENGTH_LONG).show();

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 101, only the Wi-Fi state permission is re-checked before the login
        // continues.
        if (requestCode == 101) {

            if (ActivityCompat.checkSelfPermission(this, basicPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
                proceedAfterPermission();
            } else {
                Utils.logD("permission");
            }
        }
    }

    private void proceedAfterPermission() {
        Utils.logD("proceedAfterPermission method");
        // When the user id or password is invalid, nothing happens and the screen stays open
        // without a result.
        if (Utils.isValidString(merchantUserId) && Utils.isValidString(merchantPassword)) {
            MerchantRegistrationData data = new MerchantRegistrationData();
            data.setMerchantId(merchantUserId);
            // The request carries Utils.getMDHash of the password, not the password itself.
            data.setMerchantPin(Utils.getMDHash(merchantPassword));
            // Only super merchant id "1" adds the super merchant key field to the login request.
            if ("1".equals(superMerchantId)) {
                data.setSuperMerchantSkey("YOUR_SUPER_MERCHANT_SKEY");
            }
            new LoginTask().execute(data);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // isFinishing is false here only when the destroy was not caused by finish(), such as
            // a configuration change, so only that case dismisses the dialog here.
            if (!isFinishing()) {
                Utils.dismissProgressDialog();
            }
        } catch (Exception e) {
            Utils.logE(e.toString());
        }
        super.onDestroy();
    }

    /**
     * Returns TRANS_STATUS false with the message and TXN_ID. A non-empty message is sent with
     * RESULT_OK so the caller reads the extras, while an empty or null message reports
     * RESULT_CANCELED.
     */
    public final void finishWithError(String errorMsg) {
        Utils.logD("closeError");
        Intent intent = new Intent();
        intent.putExtra("TRANS_STATUS", false);
        Utils.logD("TRANS_STATUS : " + false);
        intent.putExtra("MESSAGE", errorMsg);
        Utils.logD("MESSAGE : " + errorMsg);
        intent.putExtra("TXN_ID", txnId);
        Utils.logD("TXN ID :" + txnId);
        if (Utils.isValidString(errorMsg)) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    /**
     * onPostExecute decides from AppState, not from the value it receives, because
     * loginInBackground always returns null.
     */
    final class LoginTask extends AsyncTask<MerchantRegistrationData, Object, Object> {

        @Override
        protected final void onPreExecute() {
            // Cleared so that a message left from an earlier screen does not stop this login at
            // showPendingError.
            AppState.errorMessage = "";
            try {
                if (!isFinishing()) {
                    Utils.dismissProgressDialog();
                    Utils.getProgressDialog(context);
                }
            } catch (Exception e) {
                Utils.logE(e.toString());
            }
        }

        @Override
        protected final Object doInBackground(MerchantRegistrationData... params) {
            return loginInBackground(params);
        }

        @Override
        protected final void onPostExecute(Object response) {
            try {
                if (!isFinishing()) {
                    Utils.dismissProgressDialog();
                }
            } catch (Exception e) {
                Utils.logE(e.toString());
            }

            if (showPendingError()) {
                boolean processDevice = true;
                MerchantPermissionData permissionData = AppState.merchantPermissionData;
                // When no permission data is available, nothing further happens: no alert, no
                // result and no next screen.
                if (permissionData != null) {
                    Integer microAtmEnable = permissionData.getMicroAtmEnable();
                    // microAtmEnable must be exactly 1; null or any other value shows the
                    // microatm_disabled alert instead of continuing.
                    if (microAtmEnable != null && microAtmEnable == 1) {

                        // A purchase also needs mamtPosEnable equal to 1; otherwise the caller
                        // gets an error result through finishWithError and DeviceConnectActivity
                        // is never started.
                        if (type == Constants.PURCHASE) {
                            Integer mamtPosEnable = permissionData.getMamtPosEnable();
                            if (mamtPosEnable == null || mamtPosEnable != 1) {
                                processDevice = false;
                                Utils.logD("purchase not enabled");
                                finishWithError("Purchase option is not enabled for this user");
                            }
                        }

                        if (processDevice) {
                            Intent deviceconnIntent = new Intent(context, DeviceConnectActivity.class);
                            // Forwards the result slot so the result of the later screens reaches
                            // the host through this activity's caller.
                            deviceconnIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            deviceconnIntent.putExtra("SUPER_MERCHANTID", superMerchantId);
                            deviceconnIntent.putExtra("MERCHANT_USERID", merchantUserId);
                            deviceconnIntent.putExtra("MERCHANT_PASSWORD", merchantPassword);
                            deviceconnIntent.putExtra("MOBILE_NUMBER", mobileNumber);
                            deviceconnIntent.putExtra("AMOUNT", amount);
                            deviceconnIntent.putExtra("AMOUNT_EDITABLE", amountEditable);
                            deviceconnIntent.putExtra("REMARKS", remarks);
                            deviceconnIntent.putExtra("TXN_ID", txnId);
                            deviceconnIntent.putExtra("IMEI", imei);
                            deviceconnIntent.putExtra("LATITUDE", latitude);
                            deviceconnIntent.putExtra("LONGITUDE", longitude);
                            deviceconnIntent.putExtra("TYPE", type);

                            startActivity(deviceconnIntent);
                            finish();
                        }

                    } else {
                        Utils.showSimpleAlert(MicroAtmLoginScreen.this, getString(R.string.microatm_disabled), true);
                    }
                }
            }

            super.onPostExecute(response);
        }

        /**
         * Null streams, unparsable responses and exceptions set AppState.errorMessage only when it
         * is empty, and a failed status overwrites it with the server's message. An invalid URL or
         * empty JSON leaves no message at all.
         */
        private Object loginInBackground(final MerchantRegistrationData... loginDataParams) {
            MerchantRegistrationResponse response = null;
            try {
                final String url = EldeVexUtils.getLoginUrl();
                final MerchantRegistrationData loginData = loginDataParams[0];
                if (Utils.isValidString(url) && loginData != null) {
                    String requestData = gson.toJson(loginData);
                    if (Utils.isValidString(requestData)) {
                        InputStream stream = HttpClient
                                .openPostStream(url, requestData, context, imei, superMerchantId);
                        if (stream != null) {
                            if ((response = (MerchantRegistrationResponse) Utils.parseResponse(
                                    stream,
                                    MerchantRegistrationResponse.class, context))
                                    != null) {
                                Utils.logD(response.toString());

                                // A true status with no data also takes the else branch and copies
                                // the server's message.
                                if (response.isStatus() && response.getData() != null) {
                                    MerchantLoginData merchantLoginData;
                                    if ((merchantLoginData = response.getData()) != null) {
                                        Utils.logD(merchantLoginData.toString());

                                        MerchantMasterData merchantMasterData;
                                        if ((merchantMasterData = merchantLoginData
                                                .getMerchantMasterData()) != null) {

                                            // Master data is kept in AppState for this process and
                                            // as JSON under MERCHANT_DATA in PrefsStore.
                                            AppState.merchantData = merchantMasterData;
                                            String merchantDataStr = gson
                                                    .toJson(AppState.merchantData);
                                            prefsHelper.prefs.put("MERCHANT_DATA",
                                                    merchantDataStr);
                                        } else {
                                            // Without master data the login is incomplete.
                                            AppState.errorMessage = getString(R.string.response_null);
                                        }

                                        // Missing permission data sets no error and leaves
                                        // AppState.merchantPermissionData as it was.
                                        MerchantPermissionData permissions;
                                        if ((permissions = merchantLoginData
                                                .getMerchantPermissionData()) != null) {
                                            AppState.merchantPermissionData = permissions;
                                            String permissionsStr = gson
                                                    .toJson(AppState.merchantPermissionData);
                                            prefsHelper.prefs.put(
                                                    "MERCHANT_PERMISSION_DATA", permissionsStr);
                                        }

                                        // USERNAME gets the merchant id the host passed, not a
                                        // value from the response; MERCHANT_ID gets the numeric id
                                        // from the master data as a decimal string.
                                        prefsHelper.prefs.put("USERNAME",
                                                loginData.getMerchantId());
                                        if (merchantMasterData != null) {
                                            int userID = merchantMasterData.getId();
                                            prefsHelper.prefs.put("MERCHANT_ID",
                                                    String.valueOf(userID));
                                        }
                                    }
                                } else {
                                    AppState.errorMessage = response.getMessage();
                                }
                            } else if (!Utils.isValidString(AppState.errorMessage)) {
                                AppState.errorMessage = getString(R.string.response_null);
                            }
                        } else if (!Utils.isValidString(AppState.errorMessage)) {
                            AppState.errorMessage = getString(R.string.response_null);
                        }
                    }
                }
            } catch (Exception e) {
                Utils.logE(e);
                if (!Utils.isValidString(AppState.errorMessage)) {
                    AppState.errorMessage = e.toString();
                }
            }
            return null;
        }
    }
}

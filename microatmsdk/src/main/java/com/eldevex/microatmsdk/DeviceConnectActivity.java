/*
 * Finds a card-reader terminal over Bluetooth and connects to it, then hands the caller's
 * transaction details to the next screen. onResume creates a SwipeController whose scan results
 * arrive in deviceCallback. onDeviceScanStopped keeps restarting the scan until Controler reports
 * a connection. onDeviceListRefresh connects to a matching address on a background executor, reads
 * the terminal's firmware version and picks VendorVerifyActivity or GetKeysActivity. The scanning
 * and discoverableRequested flags are shared by the lifecycle methods and the callbacks so that a
 * scan or a discoverability prompt is not started twice, and onDestroy tears the controller down.
 */
package com.eldevex.microatmsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevex.microatmsdk.utils.Constants;
import com.eldevex.microatmsdk.utils.Utils;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.ReadPosInfoResult;

import java.util.List;
import java.util.Map;

import garteto.AppState;
import garteto.BluetoothDeviceInfo;
import garteto.BluetoothLink;
import garteto.DebugLog;
import garteto.DeviceEventListener;
import garteto.SwipeController;

public class DeviceConnectActivity extends Activity {
    private Context appContext;
    private ProgressBar progressBar;
    private TextView statusText;
    private TextView statusUpdateText;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * True while a scan is believed to be running. onResume sets it before starting a scan, and
     * onDeviceScanStopped and onStop clear it.
     */
    private boolean scanning;
    /**
     * Set when the discoverability prompt has been launched, so that later onResume calls do not
     * launch it again. onStop clears it, so the prompt can come back on the next visit.
     */
    private boolean discoverableRequested;
    private SwipeController swipeController = null;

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

    /**
     * Last address that matched one of the accepted prefixes in onDeviceListRefresh. It is written
     * but not read in this class.
     */
    private String deviceAddress;
    /**
     * Set to true only when a connected terminal reports the firmware version that leads to
     * VendorVerifyActivity. onDeviceScanStopped reads it to decide whether to restart scanning.
     */
    private boolean deviceReady;

    /**
     * Receives SwipeController scan and connection events. Only the scan, list and connection
     * callbacks act; the others just log.
     */
    private DeviceEventListener deviceCallback = new DeviceEventListener() {
        @Override
        public final void onDeviceScanning() {
            Utils.logD("onDeviceScanning....");
            statusText.setText("Scanning Devices");
        }

        @Override
        public final void onDeviceScanStopped() {
            // Restarts scanning whenever a scan ends with no terminal connected and deviceReady is
            // still false. This makes the search run until a connection is made, and the progress
            // bar shows again for each restart.
            Utils.logD("onDeviceScanStopped....");
            scanning = false;
            if(!Controler.posConnected()){
                if (deviceReady){
                    Utils.logD("dis 1");
                    Utils.logD(" boolean s :"+deviceReady);
                }else {
                    Utils.logD("scan stopped device connected");
                    Utils.logD(" boolean is :"+deviceReady);
                    // Set back to true at once because a new scan is started just below.
                    scanning = true;
                    if(!progressBar.isShown()){
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    if(swipeController!=null){
                        swipeController.startScanDevice();
                    }
                }
            }else {
                Utils.logD("scan stopped device disconnected");
            }

        }

        @Override
        public final void onDeviceListRefresh(List<BluetoothDeviceInfo> list) {
            Utils.logD("onDeviceListRefresh....");
            for (BluetoothDeviceInfo deviceInfo : list) {
                Utils.logD("address::" + deviceInfo.address + "Name : " + deviceInfo.name);
                // The address must start with one of three prefixes to be considered. For example,
                // an address beginning "08:00:46" is only stored in deviceAddress, while only one
                // beginning "04:23" leads on to a connection attempt.
                if (deviceInfo.address.startsWith("47") || deviceInfo.address.startsWith("08:00:46")||deviceInfo.address.startsWith("04:23")) {
                    final String address = deviceInfo.address;
                    DeviceConnectActivity.this.deviceAddress = address;
                    if (deviceInfo.address.startsWith("04:23")) {
                        // The runnable connects to the address of this refresh, on a background
                        // thread, one refresh at a time. posConnected is checked again here, so a
                        // second queued runnable does not reconnect.
                        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                            public void run() {
                                if(!Controler.posConnected())
                                {
                                    Utils.logD("1234 connect");
                                    // connectPos blocks on this executor thread. The firmware read
                                    // that follows happens only if bConnected is true; on failure
                                    // nothing happens here, and the scan loop in
                                    // onDeviceScanStopped keeps running.
                                    if (Controler.connectPos(address).bConnected) {
                                        AppState.connectedDeviceAddress = address;
                                            // The firmware is read on the background thread. The
                                            // result is handed to runOnUiThread because the status
                                            // text and activity launches must run on the main
                                            // thread.
                                            final ReadPosInfoResult posInfoResult = Controler.ReadPosInfo2();
                                        runOnUiThread(new Runnable() { public void run() {
                                        Utils.logD("firmware version :"+posInfoResult.posVer);
                                        // An exact string match picks the next screen. Any other
                                        // version, including a differently cased one, goes to
                                        // GetKeysActivity instead.
                                        if (posInfoResult.posVer.equals("MP63-READER-V2.17.EN")){
                                            statusText.setText("Device connected");
                                            deviceReady = true;
                                            Intent intent = new Intent(appContext, VendorVerifyActivity.class);
                                            // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's
                                            // caller on to the new screen, so the result from
                                            // VendorVerifyActivity reaches the original caller.
                                            // finish() then removes this screen from the back
                                            // stack.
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
                                        }else   {
                                            // Both branches forward the same set of extras and
                                            // differ only in the target activity. A new extra has
                                            // to be added to both.
                                            Intent intent = new Intent(appContext, GetKeysActivity.class);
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
                                        }});
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }

        @Override
        public final void onDeviceConnected() {
            Utils.logD("onDeviceConnected....");
            // Connection events are turned into handler messages, which the handler shows as
            // toasts: 1001 for connected, 1002 for failed and 1004 for disconnected.
            if (handler != null) {
                statusText.setText("Device Connected");
                handler.sendEmptyMessage(1001);
            }
        }

        @Override
        public final void onDeviceConnectFailed() {
            Utils.logD("onDeviceConnectedFailed....");
            if (handler != null) {
                handler.sendEmptyMessage(1002);
            }
        }

        @Override
        public final void onDeviceDisconnected() {
            Utils.logD("onDeviceDisconnected....");
            if (handler != null) {
                handler.sendEmptyMessage(1004);
            }
        }

        @Override
        public final void onWaitingForDevice() {
            Utils.logD("onWaitingForDevice....");
        }

        @Override
        public final void onReturnDeviceInfo() {
            Utils.logD("onReturnDeviceInfo....");
        }

        @Override
        public final void onError(int errorCode) {
            Utils.logD("onError...." + String.valueOf(errorCode));
        }

        @Override
        public final void onNeedInsertICCard() {
            Utils.logD("onNeedInsertICCard....");
        }

        @Override
        public final void onCancelSwipe() {
            Utils.logD("onCancleSwipe....");
        }

        @Override
        public final void onPBOCTwo() {
            Utils.logD("onPBOCTwo....");
        }

        @Override
        public final void onReturnPinBlock(Map<String, String> map) {
            Utils.logD("onReturnPinBlock....");
            Utils.logD(map.toString());
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    Utils.showToast(appContext, appContext.getString(R.string.toast_connect_success));
                    break;
                case 1002:
                    Utils.showToast(appContext, appContext.getString(R.string.toast_connect_fail));
                    break;
                case 1003:
                    Utils.showToast(appContext, appContext.getString(R.string.toast_no_connected));
                    break;
                case 1004:
                    Utils.showToast(appContext, appContext.getString(R.string.toast_device_disconnect));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.microatm_keyinjection_screen);
        this.appContext = this;
        Utils.logD("onCreate");
        Intent intent = getIntent();
        // Mobile number, amount and remarks are normalised to "" when Utils.isValidString rejects
        // them. Other strings may stay null and are forwarded as they are.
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
            // When TYPE is absent, the transaction type defaults to Constants.CASH_WITHDRAWAL.
            type = intent.getIntExtra("TYPE", Constants.CASH_WITHDRAWAL);
        }
        progressBar = findViewById(R.id.progress_bar);
        statusText = findViewById(R.id.tv_status);
        statusUpdateText = findViewById(R.id.tv_status_update);
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter can be null when the device has no Bluetooth. onResume checks for this and
        // shows a toast instead of scanning.
        this.bluetoothAdapter = bluetoothManager.getAdapter();

    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.logD("onPause...");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.logD("onStop...");
        // Clearing these flags lets the next onResume prompt for discoverability again and start a
        // new scan.
        this.discoverableRequested = false;

        if (this.scanning) {
            this.scanning = false;
            if(progressBar.isShown()){
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (swipeController != null) {
            // Stop scanning, then release the swipe controller and its Bluetooth manager
            SwipeController controller = this.swipeController;
            // Stops the link's scan first, then resets the controller's device list, connection
            // and command state.
            DebugLog.debug("CAFSwipeController", "enter stopScanDevice ......");
            BluetoothLink scanLink;
            if ((scanLink = controller.blueManager) != null) {
                scanLink.stopScan();
            }
            controller.scanning = false;
            controller.deviceList.clear();
            controller.connectedDevice = null;
            controller.connectedAddress = null;
            controller.connectState = 0;
            controller.pendingCommand = null;
            controller.responseData = null;
            BluetoothLink blueManager = controller.blueManager;
            DebugLog.debug("BlueManager", "blueManager is onDestroy...");
            // Closes the Bluetooth link and stops a scan that is still running. It then clears the
            // static BluetoothLink.instance and the controller's references to the link, listener
            // and context.
            blueManager.close();
            if (blueManager.scanning) {
                blueManager.stopScan();
            }
            BluetoothLink.instance = null;
            controller.blueManager = null;
            controller.listener = null;
            controller.context = null;
            this.swipeController = null;
            this.bluetoothAdapter = null;
        }
        try {
            // The progress dialog is dismissed only when the activity is not finishing, and any
            // exception from dismissal is logged rather than thrown.
            if (!isFinishing()) {
                Utils.dismissProgressDialog();
            }
        } catch (Exception e) {
            Utils.logE(e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.logD("onResume...");
        // The controller is created only on the first resume, or after onDestroy has nulled it.
        // The listener passed here is the one that drives the scan-restart loop.
        if (this.swipeController == null) {
            Utils.logD("m_swipercontroller start scan device");
            this.swipeController = new SwipeController(getApplicationContext(), this.deviceCallback);
            this.swipeController.startScanDevice();
        }
        // Controler is set to Bluetooth mode on every resume before any connectPos call from the
        // list callback.
        Controler.Init(this, CommEnum.CONNECTMODE.BLUETOOTH,6);
        if (this.bluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), R.string.tip_no_device_found,
                    Toast.LENGTH_SHORT).show();
        } else {
            if (bluetoothAdapter.isEnabled()) {
                // The scanning guard avoids a duplicate scan when one is already marked as
                // running. On the first resume the flag is still false, so startScanDevice is
                // called again right after the call made at controller creation.
                if (!scanning) {
                    scanning = true;
                    if(!progressBar.isShown()){
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    this.swipeController.startScanDevice();
                }
            } else {
                if (!discoverableRequested) {
                    discoverableRequested = true;
                    Intent discoverableIntent =
                            new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                    // With Bluetooth off, the system discoverability prompt is launched for 300
                    // seconds. Scanning is not started on this pass; it starts on a later onResume
                    // once the adapter is enabled.
                    discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
                    startActivity(discoverableIntent);
                }
            }
        }
    }
}

package garteto;

import java.util.List;
import java.util.Map;

/**
 * Events a {@link SwipeController} reports to the screen that owns it. The scan events
 * (onDeviceScanning, onDeviceListRefresh, onDeviceScanStopped) arrive on the main thread.
 */
public interface DeviceEventListener {

	void onDeviceScanning();

	void onDeviceScanStopped();

	/** Every device found by the running scan so far, one entry per address. */
	void onDeviceListRefresh(List<BluetoothDeviceInfo> list);

	void onDeviceConnected();

	void onDeviceConnectFailed();

	void onDeviceDisconnected();

	void onWaitingForDevice();

	void onReturnDeviceInfo();

	void onError(int errorCode);

	void onNeedInsertICCard();

	void onCancelSwipe();

	void onPBOCTwo();

	void onReturnPinBlock(Map<String, String> map);
}

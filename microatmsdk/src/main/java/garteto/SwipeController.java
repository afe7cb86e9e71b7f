package garteto;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds card readers for a screen: runs Bluetooth discovery through {@link BluetoothLink} and
 * reports it to a {@link DeviceEventListener} (onDeviceScanning, onDeviceListRefresh with every
 * device found so far, onDeviceScanStopped when discovery ends). Reports come on the main thread.
 */
public final class SwipeController {

	/** Error code passed to onError when discovery cannot start. */
	public static final int ERROR_SCAN_FAILED = 1;

	public Context context;
	public DeviceEventListener listener;
	public BluetoothLink blueManager;

	/** True while a scan this controller started is running. */
	public boolean scanning;

	/** Devices found by the current scan, one per address, in the order found. */
	public final List<BluetoothDeviceInfo> deviceList = new ArrayList<>();

	// Connection and command state; the reader itself is connected through Controler, so these
	// are only reset by the owning screen on teardown.
	public BluetoothDeviceInfo connectedDevice;
	public String connectedAddress;
	public int connectState;
	public byte[] pendingCommand;
	public byte[] responseData;

	public SwipeController(Context context, DeviceEventListener listener) {
		this.context = context;
		this.listener = listener;
		this.blueManager = BluetoothLink.getInstance(context, this);
	}

	/** Starts a scan (a running one goes on with its list) and reports onDeviceScanning. */
	public void startScanDevice() {
		DebugLog.debug("CAFSwipeController", "enter startScanDevice ......");
		if (blueManager == null) {
			return;
		}
		if (!scanning) {
			deviceList.clear();
		}
		if (blueManager.startScan()) {
			scanning = true;
			if (listener != null) {
				listener.onDeviceScanning();
			}
		} else {
			scanning = false;
			if (listener != null) {
				listener.onError(ERROR_SCAN_FAILED);
			}
		}
	}

	/** A device seen by discovery; a new address (or a name learned late) refreshes the list. */
	void onDeviceFound(BluetoothDeviceInfo device) {
		if (device.address == null) {
			return;
		}
		for (BluetoothDeviceInfo known : deviceList) {
			if (known.address.equalsIgnoreCase(device.address)) {
				if (known.name == null && device.name != null) {
					known.name = device.name;
					refresh();
				}
				return;
			}
		}
		deviceList.add(device);
		refresh();
	}

	/** Discovery ended on its own. */
	void onScanFinished() {
		scanning = false;
		if (listener != null) {
			listener.onDeviceScanStopped();
		}
	}

	private void refresh() {
		if (listener != null) {
			// a copy, so the screen may keep it while the scan goes on
			listener.onDeviceListRefresh(new ArrayList<>(deviceList));
		}
	}
}

/*
 * Runs classic Bluetooth discovery for whichever SwipeController last called getInstance.
 * startScan registers the broadcast receiver once and starts discovery, the receiver forwards each
 * found device and the end of the scan to the owner, and close undoes both. The scanning flag ties
 * these steps together: while it is false, found devices are dropped and the finished broadcast is
 * ignored.
 */
package garteto;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * The SDK's Bluetooth manager (one per process, {@link #instance}): classic discovery through the
 * BluetoothAdapter, with a receiver on the application context for found devices and for the end
 * of discovery. Both are handed to the {@link SwipeController} that owns the link.
 */
public final class BluetoothLink {

	private static final String TAG = "BlueManager";

	/** The link in use; DeviceConnectActivity clears it when it tears its controller down. */
	public static BluetoothLink instance;

	/** True from a started discovery until it finishes or is stopped. */
	public boolean scanning;

	private final Context context;
	private final BluetoothAdapter adapter;
	/**
	 * Replaced on every getInstance call and nulled by close. The receiver copies it into a local
	 * first, so the null check and the call use the same object.
	 */
	private SwipeController owner;
	/**
	 * Keeps the receiver from being registered twice and from being unregistered when it was never
	 * registered.
	 */
	private boolean receiverRegistered;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Devices still arriving after stopScan are dropped here.
				if (device == null || !scanning) {
					return;
				}
				// Uses the name carried in the broadcast and asks the device only when the
				// broadcast has none.
				String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
				if (name == null) {
					try {
						name = device.getName();
					} catch (SecurityException e) {
						// no BLUETOOTH_CONNECT permission: the device stays nameless
					}
				}
				SwipeController controller = owner;
				if (controller != null) {
					controller.onDeviceFound(new BluetoothDeviceInfo(device.getAddress(), name));
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// The end of a discovery that stopScan cancelled is not reported.
				if (!scanning) {
					return;
				}
				scanning = false;
				SwipeController controller = owner;
				if (controller != null) {
					controller.onScanFinished();
				}
			}
		}
	};

	private BluetoothLink(Context context) {
		// The receiver is registered on the application context, which outlives any activity, so
		// it does not hold the screen that first asked for the link.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
		// On hardware without Bluetooth the adapter is null, and startScan and stopScan check for
		// that.
		this.adapter = manager != null ? manager.getAdapter() : null;
	}

	/** The process's link, made on first use; its scan results go to {@code owner} from now on. */
	public static synchronized BluetoothLink getInstance(Context context, SwipeController owner) {
		if (instance == null) {
			instance = new BluetoothLink(context);
		}
		// A later caller takes over the scan results even while the earlier owner is still alive.
		instance.owner = owner;
		return instance;
	}

	/**
	 * Starts discovery, or lets a running one go on. Returns false when there is no adapter, it is
	 * off, or discovery could not start (no permission).
	 */
	public boolean startScan() {
		if (adapter == null || !adapter.isEnabled()) {
			DebugLog.error(TAG, "startScan: Bluetooth unavailable or off");
			return false;
		}
		registerReceiver();
		try {
			// Both checks are needed. The flag alone can be stale once discovery has ended, and
			// isDiscovering alone may see a discovery this link did not start.
			if (scanning && adapter.isDiscovering()) {
				return true;
			}
			// A foreign discovery is cancelled so that a fresh one starts; startDiscovery returns
			// false if it cannot begin, and that becomes the result.
			if (adapter.isDiscovering()) {
				adapter.cancelDiscovery();
			}
			scanning = adapter.startDiscovery();
		} catch (SecurityException e) {
			DebugLog.error(TAG, "startScan: " + e);
			scanning = false;
		}
		return scanning;
	}

	/** Stops discovery; its end is not reported. */
	public void stopScan() {
		// Cleared before the cancel, so that the DISCOVERY_FINISHED broadcast the cancel triggers
		// finds scanning false and is ignored.
		scanning = false;
		if (adapter == null) {
			return;
		}
		try {
			if (adapter.isDiscovering()) {
				adapter.cancelDiscovery();
			}
		} catch (SecurityException e) {
			DebugLog.error(TAG, "stopScan: " + e);
		}
	}

	/** Stops discovery and removes the receiver; the link reports nothing afterwards. */
	public void close() {
		stopScan();
		if (receiverRegistered) {
			try {
				context.unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				// already gone
			}
			receiverRegistered = false;
		}
		// Once owner is null, a new getInstance call has to supply an owner before any results
		// reach a controller again.
		owner = null;
	}

	private void registerReceiver() {
		if (receiverRegistered) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// The overload that takes a flag exists from API 33 on; older releases use the
		// two-argument form.
		if (Build.VERSION.SDK_INT >= 33) {
			// The broadcasts come from the system's Bluetooth process.
			context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
		receiverRegistered = true;
	}
}

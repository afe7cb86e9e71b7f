package garteto;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.zenrebex.pos.library.bluetooth4.BluetoothLeService;

import java.util.UUID;

/**
 * GATT events of the card reader's BLE link, applied to a {@link BluetoothLeService}: connection
 * state, discovery of the write and notify characteristics, the rest of a long command after each
 * written packet, and incoming notifications into the service's receive buffer.
 */
public final class LeGattCallback extends BluetoothGattCallback {

	/** Action name handed to BluetoothLeService.handleCharacteristicChanged with each notification. */
	public static final String ACTION_DATA_AVAILABLE = "com.zenrebex.pos.library.bluetooth4.ACTION_DATA_AVAILABLE";

	/** Client Characteristic Configuration descriptor, which switches notifications on. */
	public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private static final String TAG = "LeGattCallback";

	private final BluetoothLeService service;

	public LeGattCallback(BluetoothLeService service) {
		this.service = service;
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			service.mConnectionState = BluetoothProfile.STATE_CONNECTED;
			DebugLog.log(TAG, "Connected to GATT server, discovering services: " + gatt.discoverServices());
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			service.mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
			BluetoothLeService.setWriteReady(service, false);
			DebugLog.log(TAG, "Disconnected from GATT server");
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		if (status != BluetoothGatt.GATT_SUCCESS) {
			DebugLog.error(TAG, "onServicesDiscovered status " + status);
			return;
		}
		// A service holding both characteristics (the reader's data service) wins; otherwise the
		// first write and the first notify characteristic found anywhere.
		BluetoothGattCharacteristic write = null;
		BluetoothGattCharacteristic notify = null;
		for (BluetoothGattService gattService : gatt.getServices()) {
			BluetoothGattCharacteristic w = null;
			BluetoothGattCharacteristic n = null;
			for (BluetoothGattCharacteristic c : gattService.getCharacteristics()) {
				int props = c.getProperties();
				if (w == null && (props & (BluetoothGattCharacteristic.PROPERTY_WRITE
						| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
					w = c;
				}
				if (n == null && (props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
					n = c;
				}
			}
			if (w != null && n != null) {
				write = w;
				notify = n;
				break;
			}
			if (write == null) {
				write = w;
			}
			if (notify == null) {
				notify = n;
			}
		}
		BluetoothLeService.setWriteCharacteristic(service, write);
		BluetoothLeService.setNotifyCharacteristic(service, notify);
		if (write == null || notify == null) {
			DebugLog.error(TAG, "No write or notify characteristic found");
			return;
		}
		if (!gatt.setCharacteristicNotification(notify, true)) {
			DebugLog.error(TAG, "setCharacteristicNotification failed");
		}
		BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor == null) {
			// Nothing to configure: the link can take commands now.
			BluetoothLeService.setWriteReady(service, true);
			return;
		}
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		if (!gatt.writeDescriptor(descriptor)) {
			DebugLog.error(TAG, "writeDescriptor failed");
		}
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		if (CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
			BluetoothLeService.setWriteReady(service, status == BluetoothGatt.GATT_SUCCESS);
		}
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		if (status != BluetoothGatt.GATT_SUCCESS) {
			// The command is lost; sendData runs into its timeout.
			DebugLog.error(TAG, "onCharacteristicWrite status " + status);
			service.mPendingData = null;
			BluetoothLeService.setWriteReady(service, true);
			return;
		}
		byte[] pending = BluetoothLeService.getmPendingData(service);
		if (pending != null && pending.length > 0) {
			// sendPacket writes the next 20 bytes and keeps whatever is left as pending data.
			BluetoothLeService.setWriteReady(service, false);
			if (!BluetoothLeService.sendPacket(service, pending)) {
				DebugLog.error(TAG, "sendPacket failed");
				service.mPendingData = null;
				BluetoothLeService.setWriteReady(service, true);
			}
		} else {
			BluetoothLeService.setWriteReady(service, true);
		}
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		BluetoothLeService.handleCharacteristicChanged(service, ACTION_DATA_AVAILABLE, characteristic);
	}

	/** Android 13+ passes the value separately; it is put on the characteristic the service reads. */
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
		characteristic.setValue(value);
		BluetoothLeService.handleCharacteristicChanged(service, ACTION_DATA_AVAILABLE, characteristic);
	}
}

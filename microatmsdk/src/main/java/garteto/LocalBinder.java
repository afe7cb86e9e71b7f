package garteto;

import android.os.Binder;

import com.zenrebex.pos.library.bluetooth4.BluetoothLeService;

/** What {@link BluetoothLeService#onBind} returns: a bound caller gets the service itself from it. */
public final class LocalBinder extends Binder {

	private final BluetoothLeService service;

	public LocalBinder(BluetoothLeService service) {
		this.service = service;
	}

	public BluetoothLeService getService() {
		return service;
	}
}

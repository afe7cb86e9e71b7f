package garteto;

/**
 * Receiver of data from {@link com.zenrebex.pos.library.bluetooth4.BluetoothLeService}. The service
 * hands replies back through sendData, so nothing is called on it yet.
 */
public interface DataListener {
}

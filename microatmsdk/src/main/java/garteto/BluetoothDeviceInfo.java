/*
 * A mutable pair built by the receiver of BluetoothLink for each device it finds and passed to
 * SwipeController.onDeviceFound.
 */
package garteto;

/** A Bluetooth device seen by a scan: its MAC address and its name (null when it has none). */
public final class BluetoothDeviceInfo {

	public String address;
	public String name;

	public BluetoothDeviceInfo(String address, String name) {
		this.address = address;
		this.name = name;
	}
}

/*
 * Drives BluetoothLeService.sendData against a Robolectric shadow GATT, so the splitting of a
 * command into packets and the joining of reply pieces can be checked without a reader. connect
 * binds the service and builds a GATT service with a write characteristic and a notify
 * characteristic. It also installs a forwarding callback that records every written packet and,
 * once the service has no pending data, feeds the given reply pieces back as notifications. Each
 * test then asserts on the recorded packets and on the frame sendData returns. JUnit makes a new
 * instance for each test, so the writes list starts empty every time.
 */
package com.eldevex.microatmsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Intent;

import com.zenrebex.pos.library.bluetooth4.BluetoothLeService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import garteto.LeGattCallback;
import garteto.LocalBinder;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {

    /**
     * Copies of every packet value written, in write order. The forwarding callback in connect
     * fills it.
     */
    private final List<byte[]> writes = new ArrayList<>();

    @After
    public void tearDown() {
        ShadowLog.clear();
    }

    /** A bound service on a connected reader that answers the last packet of a command with {@code reply}. */
    private BluetoothLeService connect(byte[]... reply) {
        BluetoothLeService service = ((LocalBinder) Robolectric.buildService(BluetoothLeService.class)
                .create().get().onBind(new Intent())).getService();
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication()
                .getSystemService(BluetoothManager.class).getAdapter();
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(adapter.getRemoteDevice("04:23:5A:10:00:01"));

        BluetoothGattService svc = new BluetoothGattService(UUID.randomUUID(),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic wr = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic nt = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // The notify characteristic carries a descriptor under the service callback's own client
        // configuration UUID, so enabling notifications has a descriptor to write.
        nt.addDescriptor(new BluetoothGattDescriptor(LeGattCallback.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        svc.addCharacteristic(wr);
        svc.addCharacteristic(nt);

        // The service's own callback is captured because the shadow calls only the callback set on
        // it. The anonymous callback below forwards to this one.
        BluetoothGattCallback real = service.mGattCallback;
        shadowOf(gatt).addDiscoverableService(svc);
        shadowOf(gatt).allowCharacteristicNotification(nt);
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                real.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                real.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                real.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // The value is cloned so that a later change to the characteristic's value cannot
                // alter a packet already recorded.
                writes.add(c.getValue().clone());
                real.onCharacteristicWrite(g, c, status);
                // While mPendingData is non-null, more packets of the command remain, so the reply
                // comes only after the last packet. For the 45-byte command this happens after the
                // third write.
                if (service.mPendingData == null) {
                    // Each piece arrives as its own notification, in order. With no pieces, as in
                    // the timeout test, nothing is notified at all.
                    for (byte[] piece : reply) {
                        nt.setValue(piece);
                        real.onCharacteristicChanged(g, nt);
                    }
                }
            }
        });
        // The adapter and GATT are set on the service directly. gatt.connect() then makes the
        // shadow report the connection through the forwarding callback to the service's callback.
        service.mBluetoothAdapter = adapter;
        service.mBluetoothGatt = gatt;
        gatt.connect();
        return service;
    }

    /**
     * 45 bytes holding the values 0 to 44, so every packet's slice is recognisable. Split in
     * packets of at most 20 bytes, this gives 20, 20 and 5.
     */
    private static byte[] command() {
        byte[] command = new byte[45];
        for (int i = 0; i < command.length; i++) {
            command[i] = (byte) i;
        }
        return command;
    }

    @Test
    public void sendsALongCommandInPacketsAndReturnsTheReplyFrameWhole() {
        byte[] frame = {'A', 'F', 0x00, 0x06, 'O', 'K', 0x01, 0x02, 0x03, 0x04, 0x05, 0x06};
        byte[] command = command();
        // The twelve-byte frame is delivered as a 5-byte piece followed by a 7-byte piece. The
        // answer must be all twelve bytes joined.
        BluetoothLeService service = connect(Arrays.copyOfRange(frame, 0, 5), Arrays.copyOfRange(frame, 5, 12));

        byte[] answer = service.sendData(command, 5);

        // Three packets: bytes 0 to 19, bytes 20 to 39, and the last five bytes, 40 to 44.
        assertEquals(3, writes.size());
        assertArrayEquals(Arrays.copyOfRange(command, 0, 20), writes.get(0));
        assertArrayEquals(Arrays.copyOfRange(command, 20, 40), writes.get(1));
        assertArrayEquals(Arrays.copyOfRange(command, 40, 45), writes.get(2));
        assertArrayEquals(frame, answer);
    }

    @Test
    public void aShortLastPieceCompletesTheFrame() {
        // The second piece is only three bytes and starts with the same 'A','F' bytes that open
        // the frame. The expected answer is still the twelve bytes joined in order.
        byte[] frame = {'A', 'F', 0x00, 0x06, 'O', 'K', 0x01, 0x02, 0x03, 'A', 'F', 0x06};
        BluetoothLeService service = connect(Arrays.copyOfRange(frame, 0, 9), Arrays.copyOfRange(frame, 9, 12));
        assertArrayEquals(frame, service.sendData(command(), 5));
    }

    @Test
    public void answersTimeoutWhenTheReaderDoesNotReply() {
        BluetoothLeService service = connect();

        // With no reply, the service returns the two bytes 0x30, 0x37, and all three packets of
        // the command are still written.
        assertArrayEquals(new byte[] {0x30, 0x37}, service.sendData(command(), 1));
        assertEquals(3, writes.size());
    }
}

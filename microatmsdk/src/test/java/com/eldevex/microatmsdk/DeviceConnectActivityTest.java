/*
 * Checks which scanned devices DeviceConnectActivity connects, and which screen it starts next.
 * open grants the location and Bluetooth permissions, enables the shadow adapter and starts the
 * screen with a login intent. connect then broadcasts scan results through ExampleHost.announce
 * and returns the activity the screen started, or null if it started none. The system properties
 * reader.firmware and reader.address change how the simulated reader behaves. They are cleared
 * after each test, together with the screen and the connection.
 */
package com.eldevex.microatmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Intent;

import com.mf.mpos.pub.Controler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeviceConnectActivityTest {

    private static final String READER = "04:23:5A:10:00:01";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<DeviceConnectActivity> screen;

    @After
    public void tearDown() {
        // The screen is destroyed before the connection is dropped and the reader properties are
        // cleared.
        close();
        Controler.disconnectPos();
        System.clearProperty("reader.firmware");
        System.clearProperty("reader.address");
    }

    private DeviceConnectActivity open() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        // A test calls connect several times, so any earlier screen is destroyed before the next
        // one is built.
        close();
        Intent intent = ExampleHost.loginIntent(2, "500", "matmuser", "Pass@123")
                .setClass(app, DeviceConnectActivity.class);
        screen = Robolectric.buildActivity(DeviceConnectActivity.class, intent).setup();
        return screen.get();
    }

    /** Destroying the screen drops the process-wide BluetoothLink, which is tied to this test's application. */
    private void close() {
        if (screen != null) {
            screen.destroy();
            screen = null;
        }
    }

    private Intent connect(String... addresses) {
        DeviceConnectActivity activity = open();
        ExampleHost.announce(app, addresses);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void connectsTheConfiguredReaderAndOpensTheScreenForItsFirmware() {
        // With the default firmware, the next screen is GetKeysActivity, and the caller's AMOUNT
        // and TYPE are passed on. FLAG_ACTIVITY_FORWARD_RESULT lets that screen's result reach the
        // original caller.
        Intent next = connect(READER);
        assertTrue(Controler.posConnected());
        assertEquals(GetKeysActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("500", next.getStringExtra("AMOUNT"));
        assertEquals(2, next.getIntExtra("TYPE", -1));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        Controler.disconnectPos();
        // With this firmware string set, the same reader leads to VendorVerifyActivity instead,
        // again with the caller's extras.
        System.setProperty("reader.firmware", "MP63-READER-V2.17.EN");
        next = connect(READER);
        assertTrue(Controler.posConnected());
        assertEquals(VendorVerifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("matmuser", next.getStringExtra("MERCHANT_USERID"));

        // another accepted device found before the reader's connect has run
        Controler.disconnectPos();
        // The reader is announced first and a second device right after it. The screen still opens
        // VendorVerifyActivity, and the reader is still connected.
        assertEquals(VendorVerifyActivity.class.getName(), connect(READER, "08:00:46:10:00:02").getComponent().getClassName());
        assertTrue(Controler.posConnected());
    }

    @Test
    public void leavesOtherDevicesUnconnected() {
        // This address shares its first two octets with READER but is not the configured reader.
        // No screen starts and nothing connects.
        assertNull(connect("04:23:00:00:00:99"));
        assertFalse(Controler.posConnected());

        // Setting reader.address to the announced address does not make the screen connect to that
        // device.
        System.setProperty("reader.address", "08:00:46:10:00:01");
        assertNull(connect("08:00:46:10:00:01"));
        assertFalse(Controler.posConnected());
    }
}

/*
 * Lets tests, and a manual run, drive the SDK's screens end to end under Robolectric. run opens
 * the first screen and then loops: it drains AsyncTask's serial executor, idles the main looper
 * and logs new toasts. It also announces the reader once DeviceConnectActivity shows, follows each
 * started activity, presses OK on each message dialog, and advances the clock when nothing else
 * happens. Finally it records the last screen's result in a Run. loginIntent builds the caller's
 * extras from atm.* properties with defaults, and history drives the history screen's date pickers
 * and fetch button. Other tests assert on the wording of the SCREEN, TOAST, DIALOG and RESULT log
 * lines.
 */
package com.eldevex.microatmsdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import vendorserver.VendorServer;

/**
 * The example host: Robolectric stands in for the app that integrates the SDK. It starts the
 * vendor server stand-in, launches MicroAtmLoginScreen (or MATMHistoryScreen) with the extras
 * given as -Datm.* properties, grants the permissions, switches Bluetooth on, announces the
 * simulated reader when DeviceConnectActivity scans, starts each screen the current one starts,
 * and prints each screen, toast and dialog and the caller's result. Not part of the default run:
 * README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /** What the host sees: each screen, toast and dialog, then the result. */
    static final class Run {
        /**
         * Lines in the order they were printed. Tests compare exact prefixes such as "SCREEN
         * GetKeysActivity" or "DIALOG " followed by the message.
         */
        final List<String> log = new ArrayList<>();
        /**
         * The screen the loop stopped on. It may be finished, or still waiting.
         */
        Activity last;
        int resultCode;
        Intent result;

        /**
         * Each line is both kept for assertions and echoed to standard output with a "[host]"
         * prefix.
         */
        void print(String line) {
            log.add(line);
            System.out.println("[host] " + line);
        }
    }

    /**
     * Only type, amount, user and password come from the caller, and AMOUNT_EDITABLE is always
     * false. Every other extra is read from an atm.* property or falls back to a default. The
     * default TXN_ID uses System.nanoTime, so each call gets its own id unless atm.txnId is set.
     */
    static Intent loginIntent(int type, String amount, String user, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MicroAtmLoginScreen.class);
        intent.putExtra("SUPER_MERCHANTID", prop("superMerchantId", "2"));
        intent.putExtra("MERCHANT_USERID", user);
        intent.putExtra("MERCHANT_PASSWORD", password);
        intent.putExtra("MOBILE_NUMBER", prop("mobile", "9800000001"));
        intent.putExtra("AMOUNT", amount);
        intent.putExtra("AMOUNT_EDITABLE", false);
        intent.putExtra("REMARKS", prop("remarks", "example"));
        intent.putExtra("TXN_ID", prop("txnId", "TXN" + System.nanoTime()));
        intent.putExtra("IMEI", prop("imei", "356938035643809"));
        // If atm.lat or atm.lon is set to something that is not a number, parseDouble throws
        // NumberFormatException.
        intent.putExtra("LATITUDE", Double.parseDouble(prop("lat", "19.0760")));
        intent.putExtra("LONGITUDE", Double.parseDouble(prop("lon", "72.8777")));
        intent.putExtra("TYPE", type);
        return intent;
    }

    /**
     * For example, prop("mobile", ...) reads the system property atm.mobile and returns the
     * default when it is unset.
     */
    private static String prop(String name, String dflt) {
        return System.getProperty("atm." + name, dflt);
    }

    /** Runs the SDK from the given screen until a screen finishes without starting another. */
    static Run run(Intent start) {
        VendorServer.start();
        // AsyncTask work now runs at once on the calling thread instead of on a background pool,
        // so a screen's requests finish within one looper idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);

        Run run = new Run();
        // The toast count is taken as a baseline, so only toasts shown during this run are logged.
        int toasts = ShadowToast.shownToastCount();
        ActivityController<? extends Activity> screen = open(run, start);
        Activity current = screen.get();
        Dialog seenDialog = null;
        boolean announced = false;
        int waits = 0;
        // The step limit of 200 bounds the loop. If the limit is reached without a break, the
        // current screen's result is still recorded below.
        for (int step = 0; step < 200; step++) {
            // Queued background work runs first, then the main looper idles, so callbacks that the
            // background work posted run in the same step.
            drainBackground();
            shadowOf(Looper.getMainLooper()).idle();
            // Only the latest toast's text is available. If several toasts appear in one step,
            // only the last is logged.
            if (ShadowToast.shownToastCount() != toasts) {
                toasts = ShadowToast.shownToastCount();
                run.print("TOAST " + ShadowToast.getTextOfLatestToast());
            }
            // The announcement happens once per run. The continue lets the next step drain the
            // connect work it queues.
            if (current instanceof DeviceConnectActivity && !announced) {
                // the simulated reader answers the scan (address from the reader stand-in's settings)
                announced = true;
                announce(app, System.getProperty("reader.address", "04:23:5A:10:00:01"));
                continue;
            }
            // A newly started screen takes precedence over dialogs. The previous screen is
            // destroyed only if it is finishing; otherwise it is kept, as if in the back stack.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                ActivityController<? extends Activity> previous = screen;
                screen = open(run, next);
                current = screen.get();
                if (previous.get().isFinishing()) {
                    previous.pause().stop().destroy(); // as Android does once the next screen shows
                }
                continue;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Progress dialogs and a dialog already logged are skipped. A dialog without the
            // tv_message_eldevex view is logged by toString and left open.
            if (dialog != null && dialog != seenDialog && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                seenDialog = dialog;
                TextView message = dialog.findViewById(R.id.tv_message_eldevex);
                run.print("DIALOG " + (message != null ? message.getText() : dialog.toString()));
                if (message != null) {
                    dialog.findViewById(R.id.btn_ok_eldevex).performClick(); // the user presses OK
                }
                continue;
            }
            // Finishing is checked only after a step has produced no new screen and no new dialog.
            if (current.isFinishing()) {
                break;
            }
            // waits is never reset, so the clock jumps 71 seconds at most twice in a whole run.
            // After that, a screen still idle is logged as WAITING and the loop stops.
            if (waits++ < 2) {
                // a screen waiting on a timer (the 70-second status check): let the clock run
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(71));
                continue;
            }
            run.print("WAITING on " + current.getClass().getSimpleName());
            break;
        }
        run.last = current;
        // The result code and intent are read from the last screen's shadow, whether it finished
        // or not.
        run.resultCode = shadowOf(current).getResultCode();
        run.result = shadowOf(current).getResultIntent();
        run.print("RESULT code " + run.resultCode);
        if (run.result != null && run.result.getExtras() != null) {
            Bundle extras = run.result.getExtras();
            // The keys are sorted so the printed extras appear in a stable order from run to run.
            for (String key : new TreeSet<>(extras.keySet())) {
                run.print("  " + key + " = " + extras.get(key));
            }
        }
        // Only a finishing screen is destroyed. A screen left WAITING stays alive.
        if (current.isFinishing()) {
            screen.pause().stop().destroy();
        }
        return run;
    }

    /**
     * The class is loaded from the intent's component name, so the intent must name its component
     * explicitly. setup then takes the screen through create, start and resume.
     */
    private static ActivityController<? extends Activity> open(Run run, Intent intent) {
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            run.print("SCREEN " + screen.getSimpleName());
            return Robolectric.buildActivity(screen, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The scan finds the given devices, one after another; then their connects are awaited. */
    static void announce(Application app, String... addresses) {
        // Each ACTION_FOUND broadcast is followed by an idle, so the receiver handles one device
        // before the next is found. Only after the last device is the connect work drained and the
        // looper idled.
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        for (String address : addresses) {
            Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
            found.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(address));
            app.sendBroadcast(found);
            shadowOf(Looper.getMainLooper()).idle();
        }
        drainBackground();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the reader calls the screens queued on AsyncTask.SERIAL_EXECUTOR have run. */
    static void drainBackground() {
        // A marker task is queued behind everything on SERIAL_EXECUTOR. Because that executor runs
        // tasks one at a time in order, the latch opens only after all earlier tasks have
        // finished. If it does not open within 60 seconds, the result of await is ignored and the
        // method returns anyway.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            done.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the history screen, picks the two dates through its date dialogs and fetches its rows. */
    static List<String> history(String serial, String from, String to) {
        // Returns the row strings, or null when the list was never given an adapter, as happens
        // when the fetch was refused.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MATMHistoryScreen.class);
        intent.putExtra("SUPER_MERCHANTID", prop("superMerchantId", "2"));
        intent.putExtra("IMEI", prop("imei", "356938035643809"));
        intent.putExtra("MPOS_SERIAL_NUMBER", serial);
        MATMHistoryScreen screen = Robolectric.buildActivity(MATMHistoryScreen.class, intent).setup().get();
        // From date first, then to date. Each click opens its own date dialog.
        pick(screen.findViewById(R.id.tv_from_date), from);
        pick(screen.findViewById(R.id.tv_to_date), to);
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.btn_fetch_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowToast.shownToastCount() != toasts) {
            System.out.println("[host] TOAST " + ShadowToast.getTextOfLatestToast());
        }
        ListView list = screen.findViewById(R.id.lv_history);
        // No adapter means no fetch took place. This is different from a fetch that returned an
        // empty list.
        if (list.getAdapter() == null) {
            return null; // nothing was fetched
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is the String.valueOf of the adapter item, so tests search the item's text
            // form.
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
            System.out.println("[host] HISTORY " + rows.get(i));
        }
        return rows;
    }

    /**
     * Takes a date as day-month-year. The month is reduced by one because DatePickerDialog counts
     * months from 0, so "31-12-2020" becomes updateDate(2020, 11, 31). The click must open a
     * DatePickerDialog as the latest dialog, or the cast fails.
     */
    private static void pick(TextView field, String date) {
        String[] dmy = date.split("-");
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(Integer.parseInt(dmy[2]), Integer.parseInt(dmy[1]) - 1, Integer.parseInt(dmy[0]));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives the same day-month-year form that pick parses, without zero padding, so the ninth day
     * of the third month yields "9-3-" followed by the year.
     */
    static String today() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
    }

    /** The README's start: -Datm.screen=login (default) or history, and the extras as -Datm.*. */
    @Test
    public void start() {
        // The default type is 2. The default amount is 250 for type 11 and 500 for any other type.
        int type = Integer.parseInt(prop("type", "2"));
        Run run = run(loginIntent(type, prop("amount", type == 11 ? "250" : "500"),
                prop("user", "matmuser"), prop("password", "Pass@123")));
        // History follows only when the run returned a result, because the reader's serial is
        // taken from its MPOS_SERIAL_NUMBER extra.
        if ("history".equals(prop("screen", "login")) && run.result != null) {
            history(run.result.getStringExtra("MPOS_SERIAL_NUMBER"), prop("from", today()), prop("to", today()));
        }
    }
}

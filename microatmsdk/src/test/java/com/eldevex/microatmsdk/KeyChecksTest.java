/*
 * Checks the KEK loading chain and the check values that decide whether key loading goes on.
 * Before each test, the vendor server is reset and the reader is connected directly through
 * Controler. screen() points a type 4 login intent with an empty amount at any screen, so a test
 * can start partway through the chain. Results are read from the Run's log, the caller's result
 * and PrefsStore.
 */
package com.eldevex.microatmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.eldevex.microatmsdk.data.KeyVerReqModel;
import com.eldevex.microatmsdk.data.KeysResponseModel;
import com.google.gson.Gson;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

import garteto.AppState;
import garteto.PrefsStore;
import vendorserver.VendorServer;

/** The KEK injection behind the vendor check, and the check values that gate the key chain. */
@RunWith(RobolectricTestRunner.class)
public class KeyChecksTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void connectedReader() {
        VendorServer.start();
        VendorServer.reset();
        Controler.Init(app, CommEnum.CONNECTMODE.BLUETOOTH, 6);
        // The reader is connected up front, because the tests start on screens that come after
        // DeviceConnectActivity.
        Controler.connectPos("04:23:5A:10:00:01");
    }

    @After
    public void disconnect() {
        Controler.disconnectPos();
    }

    private Intent screen(Class<?> screen) {
        return ExampleHost.loginIntent(4, "", "matmuser", "Pass@123").setClass(app, screen);
    }

    @Test
    public void kekIsLoadedVerifiedAndRemembered() {
        ExampleHost.Run run = ExampleHost.run(screen(GetKekActivity.class));
        // The first six logged lines must be exactly these screens in this order, with no toast or
        // dialog between them.
        assertEquals(Arrays.asList("SCREEN GetKekActivity", "SCREEN DecryptAndLoadKekActivity",
                "SCREEN KekVerfActivity", "SCREEN GetKeysActivity", "SCREEN LoadMainKeyActivity",
                "SCREEN LoadDukptActivity"), run.log.subList(0, 6));
        // LoadDukptActivity is reached only if the main key, sent under the new KEK, loaded
        assertEquals("TRUE", new PrefsStore(app).prefs.get("LOAD_KEK"));
    }

    @Test
    public void kekWithAWrongCheckValueIsReportedAsFailed() {
        // AsyncTask work runs inline, so after one idle GetKekActivity's fetch has filled
        // AppState.kekResponse and the KEK can be altered.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(GetKekActivity.class, screen(GetKekActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        String kek = AppState.kekResponse.getKek();
        // Keeps the first 32 characters and appends six zeros, so the check value no longer
        // matches the key when DecryptAndLoadKekActivity runs next.
        AppState.kekResponse.setKek(kek.substring(0, 32) + "000000");

        ExampleHost.Run run = ExampleHost.run(screen(DecryptAndLoadKekActivity.class));
        assertTrue(run.log.contains("DIALOG KEK injection failed"));
        assertFalse(run.log.contains("SCREEN GetKeysActivity"));
        assertEquals("KEK injection failed", run.result.getStringExtra("MESSAGE"));
        // After the failure, LOAD_KEK holds the empty string rather than "TRUE".
        assertEquals("", new PrefsStore(app).prefs.get("LOAD_KEK"));
    }

    @Test
    public void ipekCheckValueMustMatchTheIssuedKey() {
        // A run from GetKeysActivity stores KEYRESPONSE_MODEL in prefs. Its IPEK is then paired
        // with "000000" as the check value.
        ExampleHost.run(screen(GetKeysActivity.class));
        KeysResponseModel keys = new Gson().fromJson(new PrefsStore(app).prefs.get("KEYRESPONSE_MODEL"),
                KeysResponseModel.class);
        KeyVerReqModel wrong = new KeyVerReqModel("MF63A0000001", keys.getIpek(), "000000", null, null);

        ExampleHost.Run run = ExampleHost.run(screen(KeysVerfActivity.class).putExtra("REQ_MODEL", wrong));
        // The failure is the first dialog shown, and the chain never reaches EmvAidParamsActivity.
        // TRANS_STATUS falls back to true, so the assertion passes only if false was actually
        // returned.
        assertEquals(Arrays.asList("SCREEN KeysVerfActivity", "DIALOG Key verification failed"),
                run.log.subList(0, 2));
        assertFalse(run.log.contains("SCREEN EmvAidParamsActivity"));
        assertFalse(run.result.getBooleanExtra("TRANS_STATUS", true));
    }
}

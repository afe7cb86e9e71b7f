/*
 * Checks the helpers that seal a request and the way network and parse failures reach the user,
 * running under Robolectric. The first test decrypts Crypto's AES output with the same key, and
 * decrypts its RSA-wrapped key with the private key from the test server's PKCS12 store, so both
 * must round-trip; it also fixes Sha256Util's output for one input. The second test starts
 * VendorServer and drives HttpClient and Utils.parseResponse into failure. A null return must
 * leave the matching string resource in the shared AppState.errorMessage, and the other failures
 * must throw ResponseParseException carrying it. The third checks that Utils.getUniqueDeviceId
 * returns the ANDROID_ID stored in the platform settings.
 */
package com.eldevex.microatmsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.provider.Settings;

import com.eldevex.microatmsdk.data.EldeVexUtils;
import com.eldevex.microatmsdk.data.GeneralResponse;
import com.eldevex.microatmsdk.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import garteto.AppState;
import garteto.Crypto;
import garteto.HttpClient;
import garteto.ResponseParseException;
import garteto.Sha256Util;
import vendorserver.VendorServer;

/** How a request is sealed, and how each failure becomes the message the screens show. */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void requestIsSealedForTheServersKey() throws Exception {
        byte[] json = "{\"mposSerialNumber\":\"MF63A0000001\"}".getBytes(StandardCharsets.UTF_8);
        byte[] aesKey = Crypto.generateAesKey();

        // The assertion holds only if aesEncrypt uses this same mode and padding and returns
        // Base64 text, which is why the output is decoded first.
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        assertArrayEquals(json, aes.doFinal(Base64.getDecoder().decode(Crypto.aesEncrypt(aesKey, json))));

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = VendorServer.class.getResourceAsStream("/vendorserver/server.p12")) {
            store.load(in, "changeit".toCharArray());
        }
        // The wrapped key must open with the entry under alias eskey in the bundled server store,
        // so the public key rsaEncrypt uses has to pair with that entry.
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, (PrivateKey) store.getKey("eskey", "changeit".toCharArray()));
        assertArrayEquals(aesKey, rsa.doFinal(Base64.getDecoder().decode(Crypto.rsaEncrypt(aesKey, app))));

        assertEquals("RBNvo1WzZ4oRRq0W9+hknpT7T8If536DEMBg9hyq/4o=",
                Base64.getEncoder().encodeToString(Sha256Util.sha256("{}".getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void failuresBecomeTheirMessages() throws Exception {
        VendorServer.start();
        // errorMessage is static and shared, so clearing it first stops a value left by an earlier
        // call from satisfying the next assertion.
        AppState.errorMessage = "";
        // A POST to a path that is not served returns null and records server_issue rather than
        // throwing.
        assertNull(HttpClient.postForObject(EldeVexUtils.microAtmBaseUrl + "nothing/here", "{}", app,
                GeneralResponse.class, "356938035643809", "2"));
        assertEquals(app.getString(R.string.server_issue), AppState.errorMessage);

        // A rejected token on the history GET also returns null, but must record bad_req, a
        // different message from the unserved path.
        assertNull(HttpClient.openGetStream(EldeVexUtils.getMicroAtmHistoryUrl("1-1-2026/2-1-2026",
                "not-a-token", "MF63A0000001"), app, "356938035643809", "2"));
        assertEquals(app.getString(R.string.bad_req), AppState.errorMessage);

        // An unreachable host with an empty device id must throw rather than return null, with
        // device_connectivity as the message.
        try {
            HttpClient.postForObject("https://unknown.vendor.example/x", "{}", app, GeneralResponse.class, "", "2");
            fail();
        } catch (ResponseParseException e) {
            assertEquals(app.getString(R.string.device_connectivity), e.getMessage());
        }

        try {
            // The exact class check also rejects subclasses and any parser exception that escapes
            // unwrapped.
            Utils.parseResponse(new ByteArrayInputStream("<html>".getBytes()), GeneralResponse.class, app);
            fail();
        } catch (Exception e) {
            assertEquals(ResponseParseException.class, e.getClass());
            assertEquals(app.getString(R.string.parse_display_msg), e.getMessage());
        }
    }

    @Test
    public void requestsNameTheDeviceByItsPlatformIdWhenNoMacIsGiven() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
        // The value must come back verbatim, with no hashing or reformatting.
        assertEquals("a1b2c3d4e5f60789", Utils.getUniqueDeviceId(app));
    }
}

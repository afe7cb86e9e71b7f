/*
 * Each test runs one transaction type from MicroAtmLoginScreen through ExampleHost.run and checks
 * the extras returned to the caller. The vendor server is reset before each test, so the account
 * balance starts from the same figure every time. The reader.* properties that choose the
 * simulated card, PIN, card outcome and PIN-pad key are cleared afterwards, and the reader is
 * disconnected. txn fixes the user and password. assertDone checks TRANS_STATUS and returns the
 * result intent for further checks.
 */
package com.eldevex.microatmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.eldevex.microatmsdk.data.EmvAidParamsRespModel;
import com.eldevex.microatmsdk.data.MiniStatementModel;
import com.mf.mpos.pub.Controler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import garteto.AppState;
import garteto.PrefsStore;
import vendorserver.VendorServer;

/** One test a job, each run from MicroAtmLoginScreen by the example host to the caller's result. */
@RunWith(RobolectricTestRunner.class)
public class MicroAtmJobsTest {

    @Before
    public void freshServer() {
        VendorServer.start();
        VendorServer.reset();
    }

    @After
    public void defaultReader() {
        // Clearing these properties keeps one test's card, PIN or key choice from carrying over to
        // the next test.
        for (String key : new String[] {"reader.pin", "reader.pan", "reader.track2", "reader.cardType", "reader.pinKey"}) {
            System.clearProperty(key);
        }
        Controler.disconnectPos();
    }

    private static ExampleHost.Run txn(int type, String amount) {
        return ExampleHost.run(ExampleHost.loginIntent(type, amount, "matmuser", "Pass@123"));
    }

    /**
     * Sets the PAN and a track 2 made of that PAN plus a fixed suffix, so both describe the same
     * card.
     */
    private static void useCard(String pan) {
        System.setProperty("reader.pan", pan);
        System.setProperty("reader.track2", pan + "D2812620");
    }

    private static Intent assertDone(ExampleHost.Run run, boolean status) {
        // The fallback is the opposite of the expected status, so a missing TRANS_STATUS always
        // fails. The log is passed as the failure message.
        assertEquals(String.valueOf(run.log), status, run.result.getBooleanExtra("TRANS_STATUS", !status));
        return run.result;
    }

    @Test
    public void startChecksEndWithAToastAndNoRequest() {
        Intent noImei = ExampleHost.loginIntent(2, "500", "matmuser", "Pass@123");
        noImei.removeExtra("IMEI");
        Intent noTxnId = ExampleHost.loginIntent(2, "500", "matmuser", "Pass@123");
        noTxnId.removeExtra("TXN_ID");
        // A latitude or longitude of 0.0 is refused just as a missing extra would be.
        Intent noLatitude = ExampleHost.loginIntent(2, "500", "matmuser", "Pass@123").putExtra("LATITUDE", 0.0);
        Intent noLongitude = ExampleHost.loginIntent(2, "500", "matmuser", "Pass@123").putExtra("LONGITUDE", 0.0);
        Intent purchaseNoAmount = ExampleHost.loginIntent(11, "", "matmuser", "Pass@123");
        String[] toasts = {"Invalid IMEI", "Invalid Transaction Id", "Invalid Latitude", "Invalid Longitude",
                "Invalid Amount"};
        Intent[] starts = {noImei, noTxnId, noLatitude, noLongitude, purchaseNoAmount};
        for (int i = 0; i < starts.length; i++) {
            ExampleHost.Run run = ExampleHost.run(starts[i]);
            // In every case, the login screen shows its toast before any other screen or dialog,
            // and it finishes without starting anything.
            assertEquals(Arrays.asList("SCREEN MicroAtmLoginScreen", "TOAST " + toasts[i]), run.log.subList(0, 2));
            assertTrue(run.last instanceof MicroAtmLoginScreen);
            assertTrue(run.last.isFinishing());
        }
    }

    @Test
    public void loginRefusalsReachTheCaller() {
        ExampleHost.Run wrongPassword = ExampleHost.run(ExampleHost.loginIntent(2, "500", "matmuser", "nope"));
        assertTrue(wrongPassword.log.contains("DIALOG Invalid merchant id or password"));
        // The refusal appears both as a dialog and as the MESSAGE extra with TRANS_STATUS false.
        assertEquals("Invalid merchant id or password", assertDone(wrongPassword, false).getStringExtra("MESSAGE"));

        ExampleHost.Run disabled = ExampleHost.run(ExampleHost.loginIntent(2, "500", "disabled", "Pass@123"));
        String alert = RuntimeEnvironment.getApplication().getString(R.string.microatm_disabled);
        assertTrue(disabled.log.contains("DIALOG " + alert));
        assertEquals(alert, assertDone(disabled, false).getStringExtra("MESSAGE"));

        // A purchase, type 11, by the user "nopos" is refused before DeviceConnectActivity ever
        // starts. The user "noflag" gets the same message.
        ExampleHost.Run noPos = ExampleHost.run(ExampleHost.loginIntent(11, "250", "nopos", "Pass@123"));
        assertEquals("Purchase option is not enabled for this user",
                assertDone(noPos, false).getStringExtra("MESSAGE"));
        assertFalse(noPos.log.contains("SCREEN DeviceConnectActivity"));
        assertEquals("Purchase option is not enabled for this user",
                assertDone(ExampleHost.run(ExampleHost.loginIntent(11, "250", "noflag", "Pass@123")), false)
                        .getStringExtra("MESSAGE"));
    }

    @Test
    public void keyInjectionAndTerminalSetUpRunInOrder() {
        ExampleHost.Run run = txn(4, "");
        List<String> screens = run.log.stream().filter(l -> l.startsWith("SCREEN "))
                .map(l -> l.substring(7)).collect(Collectors.toList());
        // The full order of screens for a type 4 run, from login to posting, with each key and
        // set-up screen appearing exactly once.
        assertEquals(Arrays.asList("MicroAtmLoginScreen", "DeviceConnectActivity", "GetKeysActivity",
                "LoadMainKeyActivity", "LoadDukptActivity", "KeysVerfActivity", "EmvAidParamsActivity",
                "SetEmvTagActivity", "DownloadAidActivity", "ClearCapkActivity", "DownloadPukActivity",
                "GetLimitsActivity", "SwipeCardActivity", "ReadCardActivity", "PostDataActivity"), screens);
        // the PIN block the reader made under the IPEK it loaded is the one the server accepts
        assertDone(run, true);
    }

    @Test
    public void cashWithdrawalMovesTheBalanceWithinItsRules() {
        Intent start = ExampleHost.loginIntent(2, "500", "matmuser", "Pass@123");
        Intent result = assertDone(ExampleHost.run(start), true);
        // Starting from 25000, a 500 withdrawal leaves 24500.
        assertEquals(500.0, result.getDoubleExtra("TRANS_AMOUNT", 0), 0);
        assertEquals(24500.0, result.getDoubleExtra("BALANCE_AMOUNT", 0), 0);
        assertTrue(result.getStringExtra("RRN").matches("\\d{12}"));
        assertEquals(start.getStringExtra("TXN_ID"), result.getStringExtra("TXN_ID"));

        // An amount of 20000 is refused with response code "61" and a message starting "Amount
        // exceeds the limit".
        ExampleHost.Run overLimit = txn(2, "20000");
        assertTrue(assertDone(overLimit, false).getStringExtra("MESSAGE").startsWith("Amount exceeds the limit"));
        assertEquals("61", overLimit.result.getStringExtra("RESPONSE_CODE"));

        // A wrong PIN is refused without moving the balance, so the next 500 withdrawal takes
        // 24500 down to 24000.
        System.setProperty("reader.pin", "9999");
        assertEquals("Incorrect PIN", assertDone(txn(2, "500"), false).getStringExtra("MESSAGE"));
        System.clearProperty("reader.pin");
        assertEquals(24000.0, assertDone(txn(2, "500"), true).getDoubleExtra("BALANCE_AMOUNT", 0), 0);
    }

    @Test
    public void amountsThatDoNotParseAreReturnedAsErrors() {
        // For type 11, "12a" fails the amount check. For type 2, an empty amount passes login and
        // later fails, with the exception name in the message.
        assertEquals("Invalid Amount", assertDone(txn(11, "12a"), false).getStringExtra("MESSAGE"));
        assertTrue(assertDone(txn(2, ""), false).getStringExtra("MESSAGE").contains("NumberFormatException"));

        // screens started with no AMOUNT, the reader still connected
        Intent start = ExampleHost.loginIntent(2, "", "matmuser", "Pass@123");
        start.removeExtra("AMOUNT");
        // Each screen is started directly with no AMOUNT extra. The reader is connected again
        // before each start because these screens run after the connect step.
        for (Class<?> screen : new Class<?>[] {ReadCardActivity.class, MosambeeStartProcessActivity.class}) {
            Controler.connectPos("04:23:5A:10:00:01");
            ExampleHost.Run run = ExampleHost.run(new Intent(start).setClass(RuntimeEnvironment.getApplication(), screen));
            assertEquals("Invalid Amount", assertDone(run, false).getStringExtra("MESSAGE"));
        }
    }

    @Test
    public void readerTimeoutAndReadErrorAreReturned() {
        // With reader.cardType set to 5 the run ends in a timeout, and with 6 it ends in a card
        // read error.
        System.setProperty("reader.cardType", "5");
        assertEquals("Request timed out", assertDone(txn(4, ""), false).getStringExtra("MESSAGE"));
        System.setProperty("reader.cardType", "6");
        assertEquals("Card read error", assertDone(txn(4, ""), false).getStringExtra("MESSAGE"));
    }

    @Test
    public void terminalSetUpWithoutEmvDataIsReturned() {
        // A full type 4 run first sets up the keys and state that the set-up screens below rely
        // on.
        txn(4, "");
        for (Class<?> screen : new Class<?>[] {SetEmvTagActivity.class, DownloadAidActivity.class}) {
            // An empty EmvAidParamsRespModel leaves nothing to load, so each screen ends with "No
            // EMV configuration to load".
            AppState.emvAidParams = new EmvAidParamsRespModel();
            Controler.connectPos("04:23:5A:10:00:01");
            Intent start = ExampleHost.loginIntent(4, "", "matmuser", "Pass@123")
                    .setClass(RuntimeEnvironment.getApplication(), screen);
            assertEquals("No EMV configuration to load",
                    assertDone(ExampleHost.run(start), false).getStringExtra("MESSAGE"));
        }
    }

    @Test
    public void requestThatCannotBeBuiltIsReturned() {
        // A stored KEYRESPONSE_MODEL of "{" cannot be parsed. The request cannot be built, and the
        // exception's class name reaches MESSAGE.
        new PrefsStore(RuntimeEnvironment.getApplication()).prefs.put("KEYRESPONSE_MODEL", "{");
        Intent start = ExampleHost.loginIntent(4, "", "matmuser", "Pass@123")
                .setClass(RuntimeEnvironment.getApplication(), PostDataActivity.class);
        assertTrue(assertDone(ExampleHost.run(start), false).getStringExtra("MESSAGE").contains("JsonSyntaxException"));
    }

    @Test
    public void cashDepositAddsTheAmount() {
        // Starting from 25000, a deposit of 1200 gives 26200.
        Intent result = assertDone(txn(3, "1200"), true);
        assertEquals(1200.0, result.getDoubleExtra("TRANS_AMOUNT", 0), 0);
        assertEquals(26200.0, result.getDoubleExtra("BALANCE_AMOUNT", 0), 0);
    }

    @Test
    public void balanceEnquiryGivesTheBalance() {
        // 25000 is the starting balance that the withdrawal and deposit figures are reckoned from.
        assertEquals(25000.0, assertDone(txn(4, ""), true).getDoubleExtra("BALANCE_AMOUNT", 0), 0);

        Intent noSuperMerchant = ExampleHost.loginIntent(4, "", "matmuser", "Pass@123");
        noSuperMerchant.removeExtra("SUPER_MERCHANTID");
        // Removing SUPER_MERCHANTID does not stop the enquiry from succeeding.
        assertDone(ExampleHost.run(noSuperMerchant), true);
    }

    @Test
    public void miniStatementListsTheEntries() {
        ArrayList<MiniStatementModel> list = assertDone(txn(7, ""), true).getParcelableArrayListExtra("LIST");
        assertEquals(5, list.size());
    }

    @Test
    public void cardActivation() {
        useCard("6521555500002222");
        assertEquals("CA", assertDone(txn(9, ""), true).getStringExtra("TRANS_TYPE"));
    }

    @Test
    public void pinChangeStoresTheNewPin() {
        // Pressing CANCEL on the PIN pad ends the PIN change. With OK, the change succeeds; after
        // it the default PIN is refused and 4321 is accepted.
        System.setProperty("reader.pinKey", "CANCEL");
        assertEquals("Cancelled by the user", assertDone(txn(8, ""), false).getStringExtra("MESSAGE"));
        System.setProperty("reader.pinKey", "OK");
        assertEquals("PC", assertDone(txn(8, ""), true).getStringExtra("TRANS_TYPE"));
        assertEquals("Incorrect PIN", assertDone(txn(4, ""), false).getStringExtra("MESSAGE"));
        System.setProperty("reader.pin", "4321");
        assertDone(txn(4, ""), true);
    }

    @Test
    public void pinResetStoresTheNewPin() {
        // A PIN reset likewise makes 4321 the PIN for the next enquiry.
        assertEquals("RP", assertDone(txn(10, ""), true).getStringExtra("TRANS_TYPE"));
        System.setProperty("reader.pin", "4321");
        assertDone(txn(4, ""), true);
    }

    @Test
    public void purchaseReturnsTheFpTransactionId() {
        ExampleHost.Run run = txn(11, "250");
        // A purchase goes through MosambeeStartProcessActivity and returns an FP_TRANS_ID starting
        // "FP".
        assertTrue(run.log.contains("SCREEN MosambeeStartProcessActivity"));
        Intent result = assertDone(run, true);
        assertTrue(result.getStringExtra("FP_TRANS_ID").startsWith("FP"));
        assertEquals(250.0, result.getDoubleExtra("TRANS_AMOUNT", 0), 0);
    }

    @Test
    public void withdrawalWhoseBankIsSilentIsSettledByTheStatusCheck() {
        // For this card, the expected 4700 is the balance after the 300 is taken. The run settles
        // only because ExampleHost advances the clock past the 70-second status check.
        useCard("6521999900001111");
        Intent result = assertDone(txn(2, "300"), true);
        assertEquals(4700.0, result.getDoubleExtra("BALANCE_AMOUNT", 0), 0);
        assertEquals("CW", result.getStringExtra("TRANS_TYPE"));

        // any other type has no status check: the timeout is its answer
        assertEquals("Request timed out", assertDone(txn(4, ""), false).getStringExtra("MESSAGE"));
    }
}

/*
 * Runs a withdrawal and then a deposit through ExampleHost against a reset vendor server, and then
 * checks the history screen for the reader's serial. A range of today lists both transactions in
 * that order. A range holding no transactions gives an empty list. A from date later than the to
 * date gives no list at all and a toast.
 */
package com.eldevex.microatmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mf.mpos.pub.Controler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import vendorserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryScreenTest {

    @After
    public void disconnect() {
        Controler.disconnectPos();
    }

    @Test
    public void listsTheReadersTransactionsWithinTheRange() {
        VendorServer.start();
        // The reset leaves only the two transactions made below, so exactly two rows are expected
        // for today.
        VendorServer.reset();
        ExampleHost.run(ExampleHost.loginIntent(2, "500", "matmuser", "Pass@123"));
        ExampleHost.Run deposit = ExampleHost.run(ExampleHost.loginIntent(3, "700", "matmuser", "Pass@123"));
        String serial = deposit.result.getStringExtra("MPOS_SERIAL_NUMBER");
        String today = ExampleHost.today();

        List<String> rows = ExampleHost.history(serial, today, today);
        assertEquals(2, rows.size());
        // The rows come back in the order the transactions ran: the type 2 run first (CW), then
        // the type 3 run (CD).
        assertTrue(rows.get(0).contains("CW") && rows.get(1).contains("CD"));
        // The fetch runs but finds nothing, so the result is an empty list rather than null.
        assertEquals(0, ExampleHost.history(serial, "1-1-2020", "31-12-2020").size());

        // The range is refused before any fetch, so the list has no adapter and history returns
        // null.
        assertNull(ExampleHost.history(serial, today, "1-1-2020"));
        assertEquals("From date must not be after to date", ShadowToast.getTextOfLatestToast());
    }
}

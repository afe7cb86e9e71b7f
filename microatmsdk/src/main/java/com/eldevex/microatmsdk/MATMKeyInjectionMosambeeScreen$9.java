/*
 * Runnable that starts a Mosambee card transaction on the captured screen. It sets up the
 * transaction handler's signature view inside the given layout, then fills in the merchant and
 * reference fields. It then passes the screen with false to setInternalUi and finally calls
 * processTransaction in rupees.
 */
package com.eldevex.microatmsdk;

import android.widget.FrameLayout;

import com.eldevex.microatmsdk.utils.Utils;
import com.mosambee.lib.Currency;

final class MATMKeyInjectionMosambeeScreen$9 implements Runnable {
    final String amount;

    final FrameLayout layout;

    final String merchantCode;

    final String reference;

    final MATMKeyInjectionMosambeeScreen screen;

    final String transactionId;

    MATMKeyInjectionMosambeeScreen$9(MATMKeyInjectionMosambeeScreen screen, FrameLayout layout, String merchantCode, String reference, String transactionId, String amount) {
        this.screen = screen;
        this.layout = layout;
        this.merchantCode = merchantCode;
        this.reference = reference;
        this.transactionId = transactionId;
        this.amount = amount;
    }

    public final void run() {
        this.screen.transactionHandler.initializeSignatureView(this.layout, "#55004A", "#750F5A");
        // These fields are set before processTransaction runs. Only merchantCode and reference
        // come from the caller; every other argument here is a fixed literal.
        this.screen.transactionHandler.initialiseFields(this.merchantCode, "", "YOUR_PASSWORD", false, "", "merchantRef1", "bt", "09082013101105", this.reference);
        this.screen.transactionHandler.setInternalUi(this.screen, false);
        // The amount is parsed here, so a null amount throws NullPointerException and non-numeric
        // text throws NumberFormatException before any transaction starts; for example "150.50"
        // becomes 150.5. The transaction id fills both of the first two arguments.
        this.screen.transactionHandler.processTransaction(this.transactionId, this.transactionId, Double.parseDouble(this.amount), Double.parseDouble("675466"), "879209", Currency.INR);
        Utils.logD("start process method");
    }
}

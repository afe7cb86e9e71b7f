/*
 * Runnable that checks the vendor through the mPOS Controler. If the check passes, it calls the
 * screen's access$3000 helper with an empty string and logs success. If it fails, it shows a
 * "Vendor Verification Failed" alert on the screen. The key-fetch runnable below makes the same
 * check.
 */
package com.eldevex.microatmsdk;

import com.eldevex.microatmsdk.utils.Utils;
import com.mf.mpos.pub.Controler;

import garteto.StringHelper;

final class MATMKeyInjectionScreen$4 implements Runnable {
    final MATMKeyInjectionScreen screen;

    MATMKeyInjectionScreen$4(MATMKeyInjectionScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        // The screen's vendorCode goes through StringHelper.decode twice before it is compared.
        if (Controler.vendorVerify(StringHelper.decode("969b5b7084e1cc34a24add51cacd8e93bc23950235c5b908edfe88c398048c6c"), StringHelper.decode(StringHelper.decode(this.screen.vendorCode)))) {
            MATMKeyInjectionScreen.access$3000(this.screen, "");
            Utils.logD("vendor verification is success");
            return;
        }
        Utils.showSimpleAlert(this.screen, "Vendor Verification Failed", true, true, false, false);
    }
}

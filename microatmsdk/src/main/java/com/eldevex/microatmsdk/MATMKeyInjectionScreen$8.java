/*
 * Runnable that logs a result string and shows it in an alert on the key-injection screen. After
 * that it passes the screen's progress dialog to Utils.getProgressDialog.
 */
package com.eldevex.microatmsdk;

import com.eldevex.microatmsdk.utils.Utils;

final class MATMKeyInjectionScreen$8 implements Runnable {
    final String result;

    final MATMKeyInjectionScreen screen;

    MATMKeyInjectionScreen$8(MATMKeyInjectionScreen screen, String result) {
        this.screen = screen;
        this.result = result;
    }

    public final void run() {
        Utils.logD("result  progress:" + this.result);
        Utils.showSimpleAlert(this.screen, this.result, true, true, false, false);
        Utils.getProgressDialog(this.screen.progressDialog);
    }
}

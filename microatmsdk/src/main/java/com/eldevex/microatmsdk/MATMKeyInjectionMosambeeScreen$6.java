/*
 * Runnable that runs the Mosambee key-injection screen's updateKeys. On a true result it logs
 * success and shows "update successful" in the screen's status text. On a false result it only
 * logs, leaving the status text unchanged.
 */
package com.eldevex.microatmsdk;

import com.eldevex.microatmsdk.utils.Utils;

final class MATMKeyInjectionMosambeeScreen$6 implements Runnable {
    final MATMKeyInjectionMosambeeScreen screen;

    MATMKeyInjectionMosambeeScreen$6(MATMKeyInjectionMosambeeScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        if (this.screen.updateKeys()) {
            Utils.logD("update successful");
            this.screen.statusText.setText("update successful");
            return;
        }
        Utils.logD("update failed");
    }
}

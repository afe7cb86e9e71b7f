/*
 * Runnable that runs the screen's updateKeys. When it returns true, it logs success and writes
 * "update successful" into both the status and message texts, then calls the screen's access$1000
 * and access$3000 helpers in that order. A false result is only logged.
 */
package com.eldevex.microatmsdk;

import com.eldevex.microatmsdk.utils.Utils;

final class MATMKeyInjectionScreen$6 implements Runnable {
    final MATMKeyInjectionScreen screen;

    MATMKeyInjectionScreen$6(MATMKeyInjectionScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        if (this.screen.updateKeys()) {
            Utils.logD("update successful");
            this.screen.statusText.setText("update successful");
            this.screen.messageText.setText("update successful");
            MATMKeyInjectionScreen.access$1000(this.screen);
            MATMKeyInjectionScreen.access$3000(this.screen, "");
            return;
        }
        Utils.logD("update failed");
    }
}

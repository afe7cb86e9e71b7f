/*
 * Runnable that, when run, hands the captured key-injection screen to its access$3900 helper.
 */
package com.eldevex.microatmsdk;

final class MATMKeyInjectionScreen$7 implements Runnable {
    final MATMKeyInjectionScreen screen;

    MATMKeyInjectionScreen$7(MATMKeyInjectionScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        MATMKeyInjectionScreen.access$3900(this.screen);
    }
}

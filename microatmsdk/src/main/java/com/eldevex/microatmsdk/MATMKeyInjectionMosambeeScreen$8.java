/*
 * Runnable that, when run, hands the captured Mosambee key-injection screen to its access$4000
 * helper and does nothing else.
 */
package com.eldevex.microatmsdk;

final class MATMKeyInjectionMosambeeScreen$8 implements Runnable {
    final MATMKeyInjectionMosambeeScreen screen;

    MATMKeyInjectionMosambeeScreen$8(MATMKeyInjectionMosambeeScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        MATMKeyInjectionMosambeeScreen.access$4000(this.screen);
    }
}

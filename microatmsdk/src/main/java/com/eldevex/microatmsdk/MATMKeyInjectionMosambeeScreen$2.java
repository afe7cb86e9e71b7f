/*
 * Runnable that holds a result string from the Mosambee key-injection screen and, when run, only
 * writes that string to the debug log.
 */
package com.eldevex.microatmsdk;

import com.eldevex.microatmsdk.utils.Utils;

final class MATMKeyInjectionMosambeeScreen$2 implements Runnable {
    final String result;

    final MATMKeyInjectionMosambeeScreen screen;

    MATMKeyInjectionMosambeeScreen$2(MATMKeyInjectionMosambeeScreen screen, String result) {
        this.screen = screen;
        this.result = result;
    }

    public final void run() {
        Utils.logD("result :" + this.result);
    }
}

/*
 * Runnable that makes the same vendor check, then reads the device serial number and starts a
 * background FetchKeysTask whose request model carries it. A failed check shows the "Vendor
 * Verification Failed" alert instead, and no keys are fetched.
 */
package com.eldevex.microatmsdk;

import com.eldevex.microatmsdk.data.KeysReqModel;
import com.eldevex.microatmsdk.utils.Utils;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.ReadPosInfoResult;

import garteto.StringHelper;

final class MATMKeyInjectionScreen$5 implements Runnable {
    final MATMKeyInjectionScreen screen;

    MATMKeyInjectionScreen$5(MATMKeyInjectionScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        if (Controler.vendorVerify(StringHelper.decode("969b5b7084e1cc34a24add51cacd8e93bc23950235c5b908edfe88c398048c6c"), StringHelper.decode(StringHelper.decode(this.screen.vendorCode)))) {
            ReadPosInfoResult posInfo = Controler.ReadPosInfo2();
            // The serial number is stored on the screen as well as sent in the request, so it
            // stays on the screen after this runnable ends.
            this.screen.serialNumber = posInfo.sn;
            KeysReqModel keysReqModel = new KeysReqModel();
            keysReqModel.setMposSerialNumber(this.screen.serialNumber);
            // FetchKeysTask is an inner class of the screen, so it is created through this.screen
            // and executed with a one-element array holding the request.
            this.screen.new FetchKeysTask().execute(new KeysReqModel[]{keysReqModel});
            Utils.logD("vendor verification is success");
            return;
        }
        Utils.showSimpleAlert(this.screen, "Vendor Verification Failed", true, true, false, false);
    }
}

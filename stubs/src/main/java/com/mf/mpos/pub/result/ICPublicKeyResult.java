/*
 * commResult stays TIMEOUT unless the call succeeds.
 */
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum;

/**
 * Stand-in for the card reader SDK's ICPublicKeyResult: the answer of Controler.ICPublicKeyManage on the simulated reader.
 */
public class ICPublicKeyResult {

    public CommEnum.COMMRET commResult = CommEnum.COMMRET.TIMEOUT;
}

/*
 * The defaults describe a failed entry: TIMEOUT for both result and key.
 */
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum;

/**
 * Stand-in for the card reader SDK's InputPinResult: the answer of Controler.InputPin on the simulated reader.
 */
public class InputPinResult {

    public CommEnum.COMMRET commResult = CommEnum.COMMRET.TIMEOUT;
    public CommEnum.POSKEYTYPE keyType = CommEnum.POSKEYTYPE.TIMEOUT;
    /** Encrypted ISO 9564 format 0 PIN block (8 bytes), empty when no IPEK is loaded. */
    public byte[] pinBlock = new byte[0];
    /** KSN the PIN block belongs to (10 bytes), empty when no IPEK is loaded. */
    public byte[] pinKsn = new byte[0];
}

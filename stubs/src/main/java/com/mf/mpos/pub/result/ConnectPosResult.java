package com.mf.mpos.pub.result;

/**
 * Stand-in for the card reader SDK's ConnectPosResult: the answer of Controler.connectPos on the simulated reader.
 */
public class ConnectPosResult {

    /** True when the simulated reader is now connected. */
    public boolean bConnected;
}

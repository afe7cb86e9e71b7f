package com.mf.mpos.pub.result;

/**
 * Stand-in for the card reader SDK's LoadDukptResult: the answer of Controler.LoadDukpt on the simulated reader.
 */
public class LoadDukptResult {

    /** True when the IPEK and KSN were stored. */
    public boolean loadResult;
    /** Check value of the IPEK (3 bytes), empty on failure. */
    public byte[] checkvalue = new byte[0];
}

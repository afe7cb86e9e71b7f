package com.mf.mpos.pub.result;

/**
 * Stand-in for the card reader SDK's LoadKekResult: the answer of Controler.LoadKek on the simulated reader.
 */
public class LoadKekResult {

    /** True when the KEK matched its check value and was stored. */
    public boolean loadResult;
}

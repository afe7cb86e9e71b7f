package com.mf.mpos.pub.result;

/**
 * Stand-in for the card reader SDK's LoadMainKeyResult: the answer of Controler.LoadMainKey on the simulated reader.
 */
public class LoadMainKeyResult {

    /** True when the main key matched its check value and was stored. */
    public boolean loadResult;
}

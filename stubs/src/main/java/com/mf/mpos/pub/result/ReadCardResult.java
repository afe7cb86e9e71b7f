/*
 * A read while not connected keeps TIMEOUT and cardType 0, which the list below calls user cancel.
 */
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum;

/**
 * Stand-in for the card reader SDK's ReadCardResult: the answer of Controler.ReadCard on the simulated reader.
 * Text fields are empty (never null) when the reader has no value for them.
 */
public class ReadCardResult {

    public CommEnum.COMMRET commResult = CommEnum.COMMRET.TIMEOUT;
    /** 0 user cancel, 1 mag, 2 IC, 3 RF, 4 must insert IC, 5 timeout, 6 read error. */
    public int cardType;
    public String pan = "";
    public String pansn = "";
    public String expData = "";
    public String track2 = "";
    public String track3 = "";
    public String icData = "";
    /** Encrypted PIN block, 16 upper-case hex chars. */
    public String pinblock = "";
    public String ksn = "";
    public String mac_ksn = "";
    public String mag_ksn = "";
    public String pin_ksn = "";
}

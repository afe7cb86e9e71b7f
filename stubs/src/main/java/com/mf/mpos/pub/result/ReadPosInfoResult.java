package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum;

/**
 * Stand-in for the card reader SDK's ReadPosInfoResult: the answer of Controler.ReadPosInfo2 on the simulated reader.
 */
public class ReadPosInfoResult {

    public CommEnum.COMMRET commResult = CommEnum.COMMRET.TIMEOUT;
    /** Reader serial number. */
    public String sn = "";
    /** Reader firmware version. */
    public String posVer = "";
}

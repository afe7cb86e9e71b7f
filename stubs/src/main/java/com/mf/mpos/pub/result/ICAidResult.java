/*
 * commResult starts as TIMEOUT; only a successful call changes it.
 */
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum;

/**
 * Stand-in for the card reader SDK's ICAidResult: the answer of Controler.ICAidManage on the simulated reader.
 */
public class ICAidResult {

    public CommEnum.COMMRET commResult = CommEnum.COMMRET.TIMEOUT;
}

/*
 * Write-only: the setters store values without checks and nothing reads them back, so a null tag
 * list or a negative amount is accepted silently.
 */
package com.mf.mpos.pub.param;

import com.mf.mpos.pub.CommEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the card reader SDK's ReadCardParam: the settings of one card read, handed to
 * {@link com.mf.mpos.pub.Controler#ReadCard}. The simulated reader keeps them but its answer
 * depends only on reader.properties.
 */
public class ReadCardParam {

    private CommEnum.TRANSTYPE transType = CommEnum.TRANSTYPE.FUNC_SALE;
    private String transName = "";
    private long amount;
    private String mposFourthLineContent = "";
    private boolean allowfallback;
    private byte cardTimeout;
    private byte pinMaxLen;
    private byte pinInput;
    private byte requireReturnCardNo;
    private byte emvTransactionType;
    private List<Integer> tags = new ArrayList<>();

    public void setTransType(CommEnum.TRANSTYPE transType) {
        this.transType = transType;
    }

    public void setTransName(String transName) {
        this.transName = transName;
    }

    /** Amount in the smallest currency unit (paisa). */
    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setMposFourthLineContent(String mposFourthLineContent) {
        this.mposFourthLineContent = mposFourthLineContent;
    }

    public void setAllowfallback(boolean allowfallback) {
        this.allowfallback = allowfallback;
    }

    public void setCardTimeout(byte cardTimeout) {
        this.cardTimeout = cardTimeout;
    }

    public void setPinMaxLen(byte pinMaxLen) {
        this.pinMaxLen = pinMaxLen;
    }

    public void setPinInput(byte pinInput) {
        this.pinInput = pinInput;
    }

    public void setRequireReturnCardNo(byte requireReturnCardNo) {
        this.requireReturnCardNo = requireReturnCardNo;
    }

    public void setEmvTransactionType(byte emvTransactionType) {
        this.emvTransactionType = emvTransactionType;
    }

    public void setTags(List<Integer> tags) {
        this.tags = tags;
    }
}

/*
 * Bare enums without fields or methods; Controler uses them only by identity and name.
 */
package com.mf.mpos.pub;

/**
 * Stand-in for the card reader SDK's CommEnum: the enum values the micro-ATM SDK passes to and
 * reads from the simulated reader ({@link Controler}). Only the constants the SDK names.
 */
public final class CommEnum {

    private CommEnum() {
    }

    public enum CONNECTMODE { BLUETOOTH }

    /** Outcome of a reader call; TIMEOUT also stands for "reader not connected" and any refusal. */
    public enum COMMRET { NOERROR, TIMEOUT }

    public enum POSKEYTYPE { OK, CANCEL, TIMEOUT }

    public enum TRANSTYPE { FUNC_SALE, FUNC_BALANCE }

    public enum KEKTYPE { DOUBLE }

    public enum MAINKEYENCRYPT { KEK }

    public enum MAINKEYTYPE { DOUBLE }

    public enum KEYINDEX { INDEX0 }

    public enum ICAIDACTION { ADD }

    public enum ICPUBLICKEYACTION { ADD, CLEAR }
}

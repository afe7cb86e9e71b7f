package com.mf.mpos.util;

import java.util.Locale;

/**
 * Stand-in for the card reader SDK's Misc helper: conversion between hex text and bytes.
 */
public final class Misc {

    private Misc() {
    }

    /** Hex text (either case, even length) to bytes, e.g. "0AFF" -> {0x0A, (byte) 0xFF}. */
    public static byte[] asc2hex(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd length hex text: " + hex);
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex text: " + hex);
            }
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }

    /**
     * The hex text {@code text.substring(offset, offset + length)} (length in characters) to bytes.
     * The SDK always passes mode 0 (plain hex); the stand-in knows no other mode.
     */
    public static byte[] asc2hex(String text, int offset, int length, int mode) {
        return asc2hex(text.substring(offset, offset + length));
    }

    /** Bytes to upper-case hex text. */
    public static String hex2asc(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format(Locale.ROOT, "%02X", b & 0xFF));
        }
        return sb.toString();
    }
}

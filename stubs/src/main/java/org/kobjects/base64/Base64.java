package org.kobjects.base64;

/**
 * Stand-in for kobjects' Base64 encoder: hands on to java.util.Base64 (standard alphabet, padded,
 * no line breaks).
 */
public final class Base64 {

    private Base64() {
    }

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}

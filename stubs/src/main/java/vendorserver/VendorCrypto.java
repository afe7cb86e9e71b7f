// Stand-in for the vendor's back-end server: a small working replacement; this part holds its key arithmetic.
package vendorserver;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key arithmetic of the server stand-in, as the shared contract defines it: double-length 3DES (K1K2K1),
 * check values, upper-case hex and ISO 9564 format 0 PIN blocks.
 */
final class VendorCrypto {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    private VendorCrypto() {
    }

    static String hex(byte[] b) {
        return HEX.formatHex(b);
    }

    static byte[] unhex(String s) {
        return HEX.parseHex(s);
    }

    static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    /** 3DES-ECB without padding under a 16-byte key used as K1K2K1. */
    static byte[] tdes(boolean encrypt, byte[] key16, byte[] data) {
        try {
            byte[] k = new byte[24];
            System.arraycopy(key16, 0, k, 0, 16);
            System.arraycopy(key16, 0, k, 16, 8);
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Check value: first 3 bytes of the key's encryption of 8 zero bytes, as 6 hex chars. */
    static String kcv(byte[] key16) {
        return hex(tdes(true, key16, new byte[8])).substring(0, 6);
    }

    /**
     * The PIN inside an ISO-0 PIN block encrypted under the IPEK, for that PAN; null when the block is
     * malformed or does not decode to a well-formed PIN field.
     */
    static String pinFromBlock(byte[] ipek, String pan, String blockHex) {
        if (blockHex == null || !blockHex.matches("[0-9A-Fa-f]{16}") || pan == null || pan.length() < 13) {
            return null;
        }
        byte[] clear = tdes(false, ipek, unhex(blockHex));
        byte[] panField = unhex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
        for (int i = 0; i < 8; i++) {
            clear[i] ^= panField[i];
        }
        String field = hex(clear);
        int len = Character.digit(field.charAt(1), 16);
        if (field.charAt(0) != '0' || len < 4 || len > 12) {
            return null;
        }
        String pin = field.substring(2, 2 + len);
        String pad = field.substring(2 + len);
        return pin.matches("[0-9]+") && pad.matches("F*") ? pin : null;
    }
}

/*
 * Holds the simulated reader as static state shared by the whole JVM, and every method that reads
 * or changes that state is synchronized. Callers must call Init and then connectPos with the
 * configured address before keys, EMV set-up or card reads take effect. ReadCard and InputPin
 * share one KSN counter, so each call that produces a PIN block uses up the next KSN.
 */
package com.mf.mpos.pub;

import android.content.Context;

import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.ICAidResult;
import com.mf.mpos.pub.result.ICPublicKeyResult;
import com.mf.mpos.pub.result.InputPinResult;
import com.mf.mpos.pub.result.LoadDukptResult;
import com.mf.mpos.pub.result.LoadKekResult;
import com.mf.mpos.pub.result.LoadMainKeyResult;
import com.mf.mpos.pub.result.ReadCardResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.util.Misc;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the card reader SDK's Controler: a simulated reader, no device.
 *
 * <p>One reader and one card are described by {@code reader.properties} (classpath), or by the file
 * named in {@code -Dreader.config=PATH}; {@code -Dreader.<key>=value} overrides a single key. The
 * description is read again on every {@link #Init}. The reader's memory (KEK, main key, IPEK/KSN,
 * AIDs, public keys, EMV parameters) lasts for the JVM, and is wiped only when Init finds a
 * different serial configured (another reader). Calls made while not connected fail with
 * {@link CommEnum.COMMRET#TIMEOUT} or a false load result.
 *
 * <p>Keys: 3DES (DESede/ECB/NoPadding, 16-byte keys used as K1K2K1); check value = first 3 bytes of
 * the key's encryption of 8 zero bytes. PIN blocks are ISO 9564 format 0 under the loaded IPEK;
 * each PIN entry steps the KSN counter (low 21 bits of the KSN) by one.
 */
public final class Controler {

    private static final String[][] DEFAULTS = {
            {"address", "04:23:5A:10:00:01"},
            {"serial", "MF63A0000001"},
            {"firmware", "MP63-READER-V2.10.EN"},
            {"pan", "6521123456789012"},
            {"expiry", "2812"},
            {"track2", "6521123456789012D28126200000000000000"},
            {"pansn", "001"},
            {"chipData", "9F2608A1B2C3D4E5F601029F2701809F100706010A03A0B800"},
            {"pin", "1234"},
            {"newPin", "4321"},
            {"cardType", "2"},
            {"pinKey", "OK"},
    };

    private static Properties config = load();
    private static boolean connected;

    // The reader's memory.
    private static byte[] kek;
    private static byte[] mainKey;
    private static byte[] ipek;
    private static byte[] baseKsn;
    private static int ksnCounter;
    private static final List<byte[]> aids = new ArrayList<>();
    private static final List<byte[]> publicKeys = new ArrayList<>();
    private static String emvParams;

    private Controler() {
    }

    // ---- connection ----

    /** Reads the reader description again and drops any connection. */
    public static synchronized void Init(Context context, CommEnum.CONNECTMODE mode, int arg) {
        String oldSerial = config.getProperty("serial");
        config = load();
        connected = false;
        if (!config.getProperty("serial").equals(oldSerial)) {
            kek = null;
            mainKey = null;
            ipek = null;
            baseKsn = null;
            ksnCounter = 0;
            aids.clear();
            publicKeys.clear();
            emvParams = null;
        }
    }

    /** Connects when {@code address} is the configured reader's address (any case). */
    public static synchronized ConnectPosResult connectPos(String address) {
        if (address != null && address.equalsIgnoreCase(config.getProperty("address"))) {
            connected = true;
        }
        ConnectPosResult r = new ConnectPosResult();
        r.bConnected = connected;
        return r;
    }

    public static synchronized boolean posConnected() {
        return connected;
    }

    public static synchronized void disconnectPos() {
        connected = false;
    }

    /** Nothing is ever pending on the simulated reader, so there is nothing to cancel. */
    public static void CancelComm() {
    }

    public static synchronized void Destory() {
        connected = false;
    }

    public static synchronized ReadPosInfoResult ReadPosInfo2() {
        ReadPosInfoResult r = new ReadPosInfoResult();
        if (connected) {
            r.commResult = CommEnum.COMMRET.NOERROR;
            r.sn = config.getProperty("serial");
            r.posVer = config.getProperty("firmware");
        }
        return r;
    }

    /** A licence check the stand-in cannot pass: always false, nothing is changed. */
    public static boolean vendorVerify(byte[] vendorKey, byte[] signature) {
        return false;
    }

    // ---- keys ----

    /** Stores the clear KEK {@code part1 + part2} when its check value equals {@code kcv}. */
    public static synchronized LoadKekResult LoadKek(CommEnum.KEKTYPE type, byte[] part1, byte[] part2,
            byte[] kcv) {
        LoadKekResult r = new LoadKekResult();
        byte[] key = concat(part1, part2);
        if (connected && key.length == 16 && Arrays.equals(kcv(key), kcv)) {
            kek = key;
            r.loadResult = true;
        }
        return r;
    }

    /**
     * Stores the main key {@code part1 + part2}, decrypted under the KEK when one is loaded, when
     * the clear key's check value equals {@code kcv}.
     */
    public static synchronized LoadMainKeyResult LoadMainKey(CommEnum.MAINKEYENCRYPT encrypt,
            CommEnum.KEYINDEX index, CommEnum.MAINKEYTYPE type, byte[] part1, byte[] part2, byte[] kcv) {
        LoadMainKeyResult r = new LoadMainKeyResult();
        byte[] key = concat(part1, part2);
        if (connected && key.length == 16) {
            byte[] clear = kek != null ? tdes(Cipher.DECRYPT_MODE, kek, key) : key;
            if (Arrays.equals(kcv(clear), kcv)) {
                mainKey = clear;
                r.loadResult = true;
            }
        }
        return r;
    }

    /** Stores a clear 16-byte IPEK and its 10-byte KSN (counter back to 0); answers its check value. */
    public static synchronized LoadDukptResult LoadDukpt(byte keyType, CommEnum.KEYINDEX index, byte[] ipekKey,
            byte[] ksn) {
        LoadDukptResult r = new LoadDukptResult();
        if (connected && ipekKey != null && ipekKey.length == 16 && ksn != null && ksn.length == 10) {
            ipek = ipekKey.clone();
            baseKsn = ksn.clone();
            ksnCounter = 0;
            r.loadResult = true;
            r.checkvalue = kcv(ipek);
        }
        return r;
    }

    // ---- EMV set-up ----

    public static synchronized ICAidResult ICAidManage(CommEnum.ICAIDACTION action, byte[] aid) {
        ICAidResult r = new ICAidResult();
        if (connected && aid != null && aid.length > 0) {
            aids.add(aid.clone());
            r.commResult = CommEnum.COMMRET.NOERROR;
        }
        return r;
    }

    public static synchronized ICPublicKeyResult ICPublicKeyManage(CommEnum.ICPUBLICKEYACTION action,
            byte[] data) {
        ICPublicKeyResult r = new ICPublicKeyResult();
        if (!connected) {
            return r;
        }
        if (action == CommEnum.ICPUBLICKEYACTION.CLEAR) {
            publicKeys.clear();
            r.commResult = CommEnum.COMMRET.NOERROR;
        } else if (data != null && data.length > 0) {
            publicKeys.add(data.clone());
            r.commResult = CommEnum.COMMRET.NOERROR;
        }
        return r;
    }

    /** Accepts (and keeps) a non-empty, even-length hex string. */
    public static synchronized boolean SetEmvParamTlv(String tlv) {
        if (!connected || tlv == null || tlv.isEmpty() || tlv.length() % 2 != 0
                || !tlv.matches("[0-9A-Fa-f]+")) {
            return false;
        }
        emvParams = tlv;
        return true;
    }

    // ---- card and PIN ----

    /**
     * Reads the configured card. For card types 1 (mag), 2 (IC) and 3 (RF) the answer carries the
     * card's data and, when an IPEK is loaded, the PIN block of the card's PIN with the stepped KSN
     * (in pin_ksn, ksn and mag_ksn). Other card types answer only the type.
     */
    public static synchronized ReadCardResult ReadCard(ReadCardParam param) {
        ReadCardResult r = new ReadCardResult();
        if (!connected) {
            return r;
        }
        r.commResult = CommEnum.COMMRET.NOERROR;
        r.cardType = Integer.parseInt(config.getProperty("cardType").trim());
        if (r.cardType < 1 || r.cardType > 3) {
            return r;
        }
        r.pan = config.getProperty("pan");
        r.expData = config.getProperty("expiry");
        r.track2 = config.getProperty("track2");
        if (r.cardType != 1) {
            r.pansn = config.getProperty("pansn");
            r.icData = config.getProperty("chipData");
        }
        if (ipek != null) {
            byte[] ksn = nextKsn();
            r.pinblock = Misc.hex2asc(pinBlock(config.getProperty("pin"), r.pan));
            r.pin_ksn = Misc.hex2asc(ksn);
            r.ksn = r.pin_ksn;
            r.mag_ksn = r.pin_ksn;
        }
        return r;
    }

    /**
     * The cardholder ends the PIN entry with the configured key (pinKey: OK, CANCEL or TIMEOUT); on
     * OK answers the PIN block of the configured new PIN for {@code pan}.
     */
    public static synchronized InputPinResult InputPin(byte maxLen, byte timeout, String pan) {
        InputPinResult r = new InputPinResult();
        if (!connected) {
            return r;
        }
        r.commResult = CommEnum.COMMRET.NOERROR;
        // A pinKey other than OK, CANCEL or TIMEOUT (trimmed, exact case) makes valueOf throw
        // IllegalArgumentException.
        r.keyType = CommEnum.POSKEYTYPE.valueOf(config.getProperty("pinKey").trim());
        if (r.keyType == CommEnum.POSKEYTYPE.OK && ipek != null) {
            r.pinKsn = nextKsn();
            r.pinBlock = pinBlock(config.getProperty("newPin"), pan);
        }
        return r;
    }

    // ---- internals ----

    private static Properties load() {
        Properties p = new Properties();
        for (String[] kv : DEFAULTS) {
            p.setProperty(kv[0], kv[1]);
        }
        String path = System.getProperty("reader.config");
        try (InputStream in = path != null ? new FileInputStream(path)
                : Controler.class.getResourceAsStream("/reader.properties")) {
            if (in != null) {
                p.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read reader config " + path, e);
        }
        for (String[] kv : DEFAULTS) {
            String v = System.getProperty("reader." + kv[0]);
            if (v != null) {
                p.setProperty(kv[0], v);
            }
        }
        return p;
    }

    /** Steps the counter and answers the base KSN with its low 21 bits replaced by the counter. */
    private static byte[] nextKsn() {
        // The counter steps by one through every value and wraps from 0x1FFFFF to 0, whereas a
        // standard DUKPT device skips counter values with more than ten bits set. The three writes
        // keep the top three bits of byte 7 and fill the low 21 bits; for example, counter 1
        // clears byte 7's low five bits, sets byte 8 to 0x00 and sets byte 9 to 0x01.
        ksnCounter = (ksnCounter + 1) & 0x1FFFFF;
        byte[] ksn = baseKsn.clone();
        ksn[7] = (byte) ((ksn[7] & 0xE0) | (ksnCounter >>> 16));
        ksn[8] = (byte) (ksnCounter >>> 8);
        ksn[9] = (byte) ksnCounter;
        return ksn;
    }

    /** ISO 9564 format 0 PIN block under the IPEK. */
    private static byte[] pinBlock(String pin, String pan) {
        StringBuilder pinField = new StringBuilder("0").append(Integer.toHexString(pin.length())).append(pin);
        while (pinField.length() < 16) {
            pinField.append('F');
        }
        String digits = pan == null ? "" : pan.replaceAll("[^0-9]", "");
        String account = digits.length() > 1 ? digits.substring(0, digits.length() - 1) : "";
        account = "000000000000" + account;
        String panField = "0000" + account.substring(account.length() - 12);
        byte[] block = Misc.asc2hex(pinField.toString().toUpperCase());
        byte[] panBytes = Misc.asc2hex(panField);
        for (int i = 0; i < 8; i++) {
            block[i] ^= panBytes[i];
        }
        // The block is encrypted under the IPEK itself, whereas a DUKPT device encrypts each PIN
        // block under a key derived from the IPEK and that block's KSN, so a host doing DUKPT
        // derivation cannot decrypt these blocks.
        return tdes(Cipher.ENCRYPT_MODE, ipek, block);
    }

    private static byte[] kcv(byte[] key) {
        return Arrays.copyOf(tdes(Cipher.ENCRYPT_MODE, key, new byte[8]), 3);
    }

    private static byte[] tdes(int mode, byte[] key16, byte[] data) {
        try {
            byte[] key24 = new byte[24];
            System.arraycopy(key16, 0, key24, 0, 16);
            System.arraycopy(key16, 0, key24, 16, 8);
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(mode, new SecretKeySpec(key24, "DESede"));
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] a1 = a == null ? new byte[0] : a;
        byte[] b1 = b == null ? new byte[0] : b;
        byte[] out = Arrays.copyOf(a1, a1.length + b1.length);
        System.arraycopy(b1, 0, out, a1.length, b1.length);
        return out;
    }
}

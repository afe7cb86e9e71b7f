package garteto;

import android.util.Log;

/** Logging helpers of the SDK, on top of android.util.Log. */
public final class DebugLog {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private DebugLog() {
	}

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	/** Upper-case hex of the bytes, two digits each ("" for null). */
	public static String toHex(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return sb.toString();
	}
}

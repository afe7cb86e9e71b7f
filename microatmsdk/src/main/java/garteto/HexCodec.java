package garteto;

/** Hex text to bytes. */
public final class HexCodec {

	private HexCodec() {
	}

	/**
	 * Decodes hex text (either case, two digits a byte) to bytes; null or "" gives an empty array.
	 *
	 * @throws IllegalArgumentException for an odd length or a character that is no hex digit
	 */
	public static byte[] hexToBytes(String hex) {
		if (hex == null) {
			return new byte[0];
		}
		int len = hex.length();
		if (len % 2 != 0) {
			throw new IllegalArgumentException("Odd-length hex string: " + len);
		}
		byte[] out = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			int hi = Character.digit(hex.charAt(i), 16);
			int lo = Character.digit(hex.charAt(i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("Not a hex digit at " + (hi < 0 ? i : i + 1));
			}
			out[i / 2] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}

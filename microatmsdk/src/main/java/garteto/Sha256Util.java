/*
 * Returns the 32-byte SHA-256 digest of the input, or null after logging if the digest cannot be
 * created.
 */
package garteto;

import com.eldevex.microatmsdk.utils.Utils;

import java.security.MessageDigest;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class Sha256Util {

	public static byte[] sha256(byte[] input){
		MessageDigest mDigest;
		byte[] result = null;
		// Security.addProvider does nothing and returns -1 when a provider with that name is
		// already installed, so calling it on every hash adds no duplicates.
		Security.addProvider(new BouncyCastleProvider());
		try {
			mDigest = MessageDigest.getInstance("SHA-256");
			mDigest.reset();
			result = mDigest.digest(input);
		} catch (Exception e) {
			Utils.logE(e);
		}


		return result;
	}
}

package garteto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import org.bouncycastle.util.encoders.Base64;

/** The vendor's RSA private key and the signature the card reader's vendor check takes. */
public final class CertificateUtil {

	private static final String PEM_BEGIN = "-----BEGIN PRIVATE KEY-----";
	private static final String PEM_END = "-----END PRIVATE KEY-----";

	private CertificateUtil() {
	}

	/**
	 * Reads an RSA private key in PKCS#8 form, as PEM ("BEGIN PRIVATE KEY") or as plain DER, and
	 * closes the stream.
	 */
	public static PrivateKey loadPrivateKey(InputStream in) throws IOException, GeneralSecurityException {
		byte[] data;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			data = out.toByteArray();
		} finally {
			in.close();
		}
		String text = new String(data, StandardCharsets.ISO_8859_1);
		if (text.contains("-----BEGIN")) {
			int begin = text.indexOf(PEM_BEGIN);
			int end = text.indexOf(PEM_END);
			if (begin < 0 || end < begin) {
				throw new InvalidKeySpecException("Not a PKCS#8 PEM private key");
			}
			data = Base64.decode(text.substring(begin + PEM_BEGIN.length(), end).replaceAll("\\s", ""));
		}
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(data));
	}

	/**
	 * Signs the bytes with SHA256withRSA (PKCS#1 v1.5 signature) under the key and returns the
	 * signature. This is a signature, not an RSA encryption of the bytes.
	 */
	public static byte[] transform(byte[] data, PrivateKey key) throws GeneralSecurityException {
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(key);
		signer.update(data);
		return signer.sign();
	}
}

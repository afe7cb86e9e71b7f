/*
 * Hybrid encryption for request data: a fresh 128-bit AES key encrypts the payload, and that raw
 * key is then RSA-encrypted with the public key of an X.509 certificate read from the app's
 * assets. Both encrypt methods return Base64 text with CRLF pairs removed, so each result fits in
 * one header value or one body line. Callers generate a key, pass it to aesEncrypt for the
 * payload, then pass the same key bytes to rsaEncrypt so the receiver can unwrap the key and
 * decrypt the payload.
 */
package garteto;

import android.content.Context;

import com.eldevex.microatmsdk.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.kobjects.base64.Base64;

public final class Crypto {

	static {
		// Registering the Bouncy Castle provider at class load lets the later Cipher lookup by the
		// "BC" provider name resolve.
		Security.addProvider(new BouncyCastleProvider());
	}

	public static byte[] generateAesKey() throws NoSuchAlgorithmException {
		// Create a new random AES key, with length 128

		KeyGenerator keygen = KeyGenerator.getInstance("AES");

		// 128 bits yields a 16-byte encoded key, a length AESEngine accepts through KeyParameter.
		keygen.init(128);

		SecretKey aesKey = keygen.generateKey();

		return aesKey.getEncoded();

	}

	public static String aesEncrypt(byte[] key, byte[] payload) throws InvalidCipherTextException {

		String encryptedData = null;

		// PKCS7 padding always adds 1 to 16 bytes, so a 20-byte payload becomes 32 bytes and a
		// 16-byte payload also becomes 32 bytes.
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new AESEngine(), new PKCS7Padding()); //ECB

		cipher.init(true, new KeyParameter(key));

		// getOutputSize is an upper bound; the exact length is the sum returned by processBytes
		// and doFinal, and the buffer is trimmed to that length.
		byte[] output = new byte[cipher.getOutputSize(payload.length)];

		int length = cipher.processBytes(payload, 0, payload.length, output, 0);

		length += cipher.doFinal(output, length);
		byte[] result = new byte[length];
		System.arraycopy(output, 0, result, 0, result.length);

		encryptedData = Base64.encode(result);

		// Any CRLF line breaks from the encoder are stripped so the Base64 text stays on one line.
		encryptedData=encryptedData.replace("\r\n","");

		return encryptedData;

	}

	/**
	 * Any failure, from a missing asset to a cipher error, is logged and leaves encodedData null,
	 * so this method returns null instead of throwing.
	 */
	public static String rsaEncrypt(byte[] contentAesKey, Context context) {

		SecureRandom MY_RANDOM = null;

		X509Certificate certificate = null;

		Cipher cipher = null;

		byte[] encrypted = null;

		String encodedData = null;

		try {
			MY_RANDOM = new SecureRandom();

			Security.addProvider(new BouncyCastleProvider());

			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");

			//Using production certificate
			InputStream inputStream = context.getAssets().open("eldevex_public_production.cer");

			CertificateFactory certificateFactoryX = CertificateFactory.getInstance("X.509");

			certificate = (X509Certificate) certificateFactoryX.generateCertificate(inputStream);

			inputStream.close();

			RSAPublicKey pubKey = (RSAPublicKey) certificate.getPublicKey();

			// The RSA output is as long as the key's modulus, for example 256 bytes for a 2048-bit
			// key, whatever the AES key length.
			cipher.init(Cipher.ENCRYPT_MODE, pubKey, MY_RANDOM);

			encrypted = cipher.doFinal(contentAesKey);

			encodedData = Base64.encode(encrypted);

			encodedData = encodedData.replace("\r\n", "");

		} catch (IOException e) {

			Utils.logE(e);

		} catch (CertificateException e) {

			Utils.logE(e);

		} catch (NoSuchAlgorithmException e) {

			Utils.logE(e);

		} catch (Exception e){

			Utils.logE(e);
		}
		return encodedData;
	}

}

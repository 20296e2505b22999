/*
 * Encrypts a string with Blowfish under a fixed key and returns Base64 text; getDecodeString
 * reverses the process. Both directions convert with the platform default charset, so text only
 * round-trips when the encoding and decoding sides share that charset.
 */
package kgs.sdk;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Security {
	static final String KEY = "KGS_TEXTPAGE";
	static final String ALGORITHM = "BLOWFISH";

	public static String getEncodeString(String str) throws Throwable {
		SecretKeySpec sksSpec = new SecretKeySpec(KEY.getBytes(), ALGORITHM);
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, sksSpec);
		byte[] encrypted = cipher.doFinal(str.getBytes());
		return Base64.getEncoder().encodeToString(encrypted);
	}
	public static String getDecodeString(String str) throws Throwable {
		byte[] encrypted = Base64.getDecoder().decode(str);
		SecretKeySpec sksSpec = new SecretKeySpec(KEY.getBytes(), ALGORITHM);
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, sksSpec);
		// A wrong key or altered input makes doFinal throw, typically on bad padding.
		byte[] decrypted = cipher.doFinal(encrypted);
		return new String(decrypted);
	}

}

package kgs.sdk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文字列のハッシュ値を作成する（ブックマーク用）
 * The hash is printed as hex, so it never holds a comma, a space or a line break.
 */
public class MakeHashCode {
	public static String encryptStr(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			StringBuilder answer = new StringBuilder();
			for(byte b : md.digest(str.getBytes(StandardCharsets.UTF_8))) {
				answer.append(String.format("%02x", b));
			}
			return answer.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

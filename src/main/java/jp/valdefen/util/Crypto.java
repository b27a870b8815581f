/*
 * Computes a keyed HMAC-MD5 digest of a text, with both text and key taken as UTF-8 bytes, and
 * returns it hex-encoded.
 */
package jp.valdefen.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {

	/**
	 * @return キー付きダイジェスト(HMAC-MD5)の16進文字列。小文字32文字。
	 */
	public static String encrypt(String text, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5"));
		byte[] digest = mac.doFinal(text.getBytes("UTF-8"));

		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff stops sign extension, so byte -1 prints as ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}

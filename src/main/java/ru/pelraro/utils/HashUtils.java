/*
 * Produces lowercase hexadecimal MD5 digests of strings, with wrappers that return null for empty
 * input or when the algorithm is unavailable.
 */
package ru.pelraro.utils;

import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import ru.pelraro.util.log.Log;

public abstract class HashUtils {
	private static final Log log = Log.getLog(HashUtils.class);

	public static final String hash(String plainText) throws NoSuchAlgorithmException {
		MessageDigest mdAlgorithm = MessageDigest.getInstance("MD5");
		// Text is encoded with the platform default charset, so non-ASCII input can hash
		// differently across devices.
		mdAlgorithm.update(plainText.getBytes(Charset.defaultCharset()));

		byte[] digest = mdAlgorithm.digest();
		StringBuffer hexString = new StringBuffer();

		for (int i = 0; i < digest.length; i++) {
			// Masking yields 0..255, and single digits get a leading zero, so byte 0x0A becomes
			// "0a" and every digest is 32 characters.
			String hex = Integer.toHexString(0xFF & digest[i]);
			if (hex.length() == 1)
				hex = '0' + hex;
			hexString.append(hex);
		}

		return hexString.toString();
	}

	public static String hashNonEmpty(String argument) {
		return TextUtils.isEmpty(argument) ? null : hashSafe(argument);
	}

	private static String hashSafe(String plain) {
		String hashed;
		try {
			hashed = HashUtils.hash(plain);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			hashed = null;
		}
		return hashed;
	}
}

/*
 * Builds random strings of digits and Latin letters of both cases, drawing each of the 62
 * characters uniformly from a new SecureRandom.
 */
package ru.pelraro.utils;

import java.security.SecureRandom;

public class RandomUtils {
	public static String randomAlphanumeric(int length) {
		SecureRandom rnd = new SecureRandom();

		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++)
			sb.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(rnd.nextInt("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".length())));
		return sb.toString();
	}
}

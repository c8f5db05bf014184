/*
 * Converts text token by token using a table from Latin keys of up to three characters to Cyrillic
 * strings, held by one shared instance. tokenize walks the input greedily, asking
 * transliterateChunk for the longest matching key at each offset, and transliterate joins the
 * token texts. An uppercase first character in a matched key capitalizes the replacement's first
 * letter through a second table, and unmatched characters pass through unchanged.
 */
package ru.pelraro.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class Transliterator {
	private final String[] latinChars;
	private final String[] cyrillicChars;
	private final Hashtable<String, String> latinToCyrillic;
	private final Hashtable<String, String> cyrillicToUpper;

	private static final Transliterator instance = new Transliterator();

	private Transliterator() {
		this.latinChars = TextUtils.split("", "");
		this.cyrillicChars = TextUtils.split("", "");
		this.latinToCyrillic = new Hashtable<String, String>();
		this.cyrillicToUpper = new Hashtable<String, String>();

		// The two arrays are paired by index, so cyrillicChars needs at least as many entries as
		// latinChars.
		for(int i = 0; i < latinChars.length; i++)
			latinToCyrillic.put(latinChars[i], cyrillicChars[i]);

		// Pairs the 30 lowercase letters with the uppercase letters at the same positions in the
		// second string.
		for(int i = 0; i < "абвгдеёжзийклмнопрстуфхцчшщэюя".length(); i++)
			cyrillicToUpper.put(String.valueOf("абвгдеёжзийклмнопрстуфхцчшщэюя".charAt(i)),
					String.valueOf("АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЭЮЯ".charAt(i)));
	}

	public static Transliterator getInstance() {
		return instance;
	}

	public static class Token2 {
		public String text;
		/**
		 * This is the count of input characters consumed, which can differ from the length of
		 * text.
		 */
		public int length;

		private Token2(String text, int length) {
			this.text = text;
			this.length = length;
		}
	}

	/**
	 * Tries substrings from initialChunk characters down to 1 at offset. With 3 at offset 4 of a
	 * 5-character input, the 3- and 2-character tries run past the end, so only the 1-character
	 * one is looked up. offset must lie inside view.
	 */
	public final Token2 transliterateChunk(String view, int offset, int initialChunk) {
		for (int chunk = initialChunk; chunk >= 1; --chunk) {
			try {
				String currentSymbol = view.substring(offset, offset + chunk);
				final boolean upper;
				{ // In token-stream we have some symbols in upper, but only first symbol
					char firstChar = currentSymbol.charAt(0);
					upper = Character.isUpperCase(firstChar);
				}

				String tl = currentSymbol.toLowerCase();
				String cyrillic = latinToCyrillic.get(tl);
				if (cyrillic != null) {
					String upperFirst;
					if (upper && (upperFirst = cyrillicToUpper.get(cyrillic.substring(0, 1))) != null) {
						if (cyrillic.length() == 1)
							return new Token2(upperFirst, chunk);
						else
							return new Token2(upperFirst + cyrillic.substring(1), chunk);
					} else {
						return new Token2(cyrillic, chunk);
					}
				}
			} catch (Throwable eex) {
				// chunk runs past the end of the input; try a shorter one
			}
		}

		return new Token2(String.valueOf(view.charAt(offset)), 1);
	}

	public String transliterate(String view){
		final StringBuffer translated = new StringBuffer();
		final List<Token2> result = tokenize(view);
		for(Token2 token : result)
			translated.append(token.text);

		return translated.toString();
	}

	public List<Token2> tokenize(String view) {
		final int maxChunk = 3;
		List<Token2> result;

		result = new ArrayList<Token2>();

		int offset = 0;
		int viewLength = view.length();
		while (offset < viewLength) {
			Token2 token = transliterateChunk(view, offset, maxChunk);
			result.add(token);
			// Every token consumes at least one character, so the loop always advances and ends.
			offset += token.length;
		}

		return result;
	}
}

/*
 * Finds the first configured trusted pattern found anywhere in the input and returns its name, or
 * null for an empty input or no match.
 */
package ru.pelraro.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;
import java.util.regex.Pattern;

import ru.pelraro.AbstractRepository;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.utils.Locator;

public class TrustedUrlMatcher {
	private Configuration configuration;

	public TrustedUrlMatcher(Context context) {
		this.configuration = Locator.from(context).locate(AbstractRepository.class).getConfiguration();
	}

	public String findTrustedName(final String input) {
		if (!TextUtils.isEmpty(input)) {
			// When several patterns match, the map's iteration order picks the name.
			for(Map.Entry<String, Pattern> entry : configuration.getTrustedUrls().entrySet()) {
				if (entry.getValue().matcher(input).find())
				   return entry.getKey();
			}
		}
		return null;
	}
}

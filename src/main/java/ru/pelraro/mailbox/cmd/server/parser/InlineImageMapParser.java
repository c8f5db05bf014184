package ru.pelraro.mailbox.cmd.server.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.Attach;

public class InlineImageMapParser {

	/**
	 * Matches "digits-or-semicolons":"cid:..." pairs in a JSON-like string and keeps the bare
	 * content id; the lazy value stops at the first quote followed by a comma or end.
	 */
	private static final Pattern CID_PATTERN = Pattern.compile("\"([0-9;]+)\"\\s*:\\s*\"cid:(.*?)\"(?:$|,)");

	public List<Attach> parseInlineImages(JSONObject jsonObj) throws JSONException {

		String mapInline = jsonObj.optString("map_inline_img");
		List<Attach> mapInlineImages = new ArrayList<Attach>();

		final Matcher cidMatcher = CID_PATTERN.matcher(mapInline);
		while (cidMatcher.find()) {
			// The pattern always has two groups, so this check always passes.
			if (cidMatcher.groupCount() == 2) {
				final String group = cidMatcher.group(1);
				final String cidHeader = cidMatcher.group(2);
				mapInlineImages.add(new Attach(group, cidHeader));
			}
		}

		return mapInlineImages;
	}
	
}

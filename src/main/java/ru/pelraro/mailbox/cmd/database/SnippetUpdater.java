/*
 * Fills an empty message snippet from the plain-text body, cut to at most snippetLength
 * characters, and saves the message.
 */
package ru.pelraro.mailbox.cmd.database;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailMessageContent;

class SnippetUpdater {
	private final Dao<MailMessage, Integer> dao;
	private final MailMessageContent content;
	private final int snippetLength;

	SnippetUpdater(Dao<MailMessage, Integer> dao, MailMessageContent content, int snippetLength) {
		this.dao = dao;
		this.content = content;
		this.snippetLength = snippetLength;
	}

	void updateSnippet(MailMessage entity) throws SQLException {
		String snippet = content.getBodyPlain();
		if (TextUtils.isEmpty(entity.getSnippet()) && !TextUtils.isEmpty(snippet)) {
			// With snippetLength 100, a 40-character body is used whole; a 300-character body
			// gives its first 100 characters.
			entity.setSnippet(snippet.substring(0, Math.min(snippetLength, snippet.length())));
			dao.update(entity);
		}
	}
}

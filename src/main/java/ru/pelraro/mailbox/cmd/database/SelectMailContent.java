/*
 * Looks up the content row by id and account, then drops it when it cannot serve the requested
 * body kind.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessageContent;

/**
 * The stored content of one mail; the response's item is null when none is stored, or when the
 * stored one lacks the body kind asked for.
 */
public class SelectMailContent extends DatabaseCommand2<SelectMailContent.Params, MailMessageContent, Integer> {

    public SelectMailContent(Context context, Params params) {
        super(context, MailMessageContent.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessageContent, Integer> request(Dao<MailMessageContent, Integer> dao) throws SQLException {
        MailMessageContent content = dao.queryBuilder().where().eq(BaseColumns._ID, getParams().getId())
                .and().eq(MailMessageContent.COL_NAME_ACCOUNT, getParams().getAccount()).queryForFirst();
        // A stored plain body always serves. Without one, a PLAIN_TEXT request gets null, and an
        // HTML request gets the row only if it has an HTML body. Example: plain body empty and
        // HTML present gives null for PLAIN_TEXT and the row for HTML.
        if (content != null && TextUtils.isEmpty(content.getBodyPlain()) && (getParams().getContentType() == ContentType.PLAIN_TEXT
                || TextUtils.isEmpty(content.getBodyHTML()))) {
            content = null;
        }
        // The count is 1 with content and 0 with null.
        return new AsyncDbHandler.CommonResponse<>(content, content == null ? 0 : 1);
    }

    /**
     * The body a caller needs; HTML is also made from a plain body.
     */
    public enum ContentType {
        HTML,
        PLAIN_TEXT
    }

    /**
     * Holds the request: mail id, account and content type; a row must match both the id and the
     * account.
     */
    public static class Params {
        private final String mId;
        private final String mAccount;
        private final ContentType mContentType;

        public Params(String id, String account, ContentType contentType) {
            mId = id;
            mAccount = account;
            mContentType = contentType;
        }

        public String getId() {
            return mId;
        }

        public String getAccount() {
            return mAccount;
        }

        public ContentType getContentType() {
            return mContentType;
        }
    }
}

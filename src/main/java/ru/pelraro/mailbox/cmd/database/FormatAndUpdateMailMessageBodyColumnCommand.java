/*
 * Returns displayable HTML for one mail's content. When the mail has no HTML body, it builds one
 * from the plain body and writes it to the row with that id and account.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessageContent;

/**
 * Gives a mail's body as HTML for display: the HTML body as it is, or a plain body escaped with its
 * line breaks kept. A body made from plain text is stored as the mail's HTML body. The response's
 * object is the HTML.
 */
public class FormatAndUpdateMailMessageBodyColumnCommand extends DatabaseCommand2<MailMessageContent, MailMessageContent, Integer> {

    public FormatAndUpdateMailMessageBodyColumnCommand(Context context, MailMessageContent content) {
        super(context, MailMessageContent.class, content);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessageContent, Integer> request(Dao<MailMessageContent, Integer> dao) throws SQLException {
        MailMessageContent content = getParams();
        String html = content.getBodyHTML();
        if (TextUtils.isEmpty(html)) {
            String plain = content.getBodyPlain();
            // Escaping comes first so text like a<b stays literal, and \r\n is replaced before \n
            // so no stray \r is left: "a<b\r\nc" becomes "a&lt;b<br>c". A null plain body gives an
            // empty string.
            html = plain == null ? "" : TextUtils.htmlEncode(plain).replace("\r\n", "<br>").replace("\n", "<br>");
            UpdateBuilder<MailMessageContent, Integer> update = dao.updateBuilder();
            update.updateColumnValue(MailMessageContent.COL_NAME_BODY_HTML, html);
            // Only the column is written; the content object passed in keeps its empty HTML body.
            update.where().eq(BaseColumns._ID, content.getId()).and().eq(MailMessageContent.COL_NAME_ACCOUNT, content.getAccount());
            update.update();
        }
        return new AsyncDbHandler.CommonResponse<>((Object) html);
    }
}

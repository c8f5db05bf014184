/*
 * Builds a single mail query in a fixed order: ordering, then paging, then an account filter
 * joined by and() to either a folder test or a flag test, chosen by the folder id.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * One page of the stored mails of a folder, newest first; the virtual folders list the unread,
 * flagged or with-attachment mails of the account, and the outbox goes by send date. The response
 * lists them.
 */
public class LoadMails extends DatabaseCommand2<LoadMailsParams<Long>, MailMessage, Integer> {

    public LoadMails(Context context, LoadMailsParams<Long> params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) throws SQLException {
        LoadMailsParams<Long> params = getParams();
        long folderId = params.getContainerId();
        QueryBuilder<MailMessage, Integer> builder = dao.queryBuilder();
        // Outbox mails sort by ascending send date first; the id ordering added next only breaks
        // ties.
        if (folderId == MailBoxFolder.FOLDER_ID_OUTBOX) {
            builder.orderBy(MailMessage.COL_NAME_SEND_DATE, true);
        }
        // Descending row id puts later-inserted rows first; outside the outbox this is the only
        // ordering.
        builder.orderBy(MailMessage._ID, false);
        // A limit of 0 or less loads every row and ignores the offset; e.g. limit 20 with offset
        // 40 returns rows 41 to 60 of the ordering.
        if (params.getLimit() > 0) {
            builder.offset((long) params.getOffset()).limit((long) params.getLimit());
        }
        Where<MailMessage, Integer> where = builder.where().eq(MailMessage.COL_NAME_ACCOUNT, params.getAccount()).and();
        // The special folder ids replace the folder test with a flag test, so those lists cover
        // every folder of the account.
        if (folderId == MailBoxFolder.FOLDER_ID_ALL_UNREAD) {
            where.eq(MailMessage.COL_NAME_UNREAD, true);
        } else if (folderId == MailBoxFolder.FOLDER_ID_ALL_FLAGGED) {
            where.eq(MailMessage.COL_NAME_FLAGGED, true);
        } else if (folderId == MailBoxFolder.FOLDER_ID_ALL_WITH_ATTACHMENTS) {
            where.eq(MailMessage.COL_NAME_HAS_ATTACH, true);
        } else {
            where.eq(MailMessage.COL_NAME_FOLDER, folderId);
        }
        return new AsyncDbHandler.CommonResponse<>(builder.query());
    }
}

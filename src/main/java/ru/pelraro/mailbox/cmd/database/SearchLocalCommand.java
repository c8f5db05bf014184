/*
 * Builds one query on the mail table for a search. Each criterion pushes a clause onto the WHERE
 * stack and bumps a counter, and at the end and(clauses) joins that many clauses into a single
 * conjunction. Results are sorted newest first and paged by offset and limit when a limit is set.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * Searches the stored mails of the account for one page of hits, newest first: every criterion
 * the search sets must hold, and its free text must occur in the sender, recipients, subject or
 * snippet. Spam is left out unless searched in. The response lists the hits.
 */
public class SearchLocalCommand extends DatabaseCommand2<LoadMailsParams<MailboxSearch>, MailMessage, Integer> {

    public SearchLocalCommand(Context context, LoadMailsParams<MailboxSearch> params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) throws SQLException {
        LoadMailsParams<MailboxSearch> params = getParams();
        MailboxSearch search = params.getContainerId();
        QueryBuilder<MailMessage, Integer> builder = dao.queryBuilder();
        builder.orderBy(MailMessage.COL_NAME_DATE, false);
        // A limit of zero or less turns paging off, and the offset is then ignored, so every hit
        // comes back.
        if (params.getLimit() > 0) {
            builder.offset((long) params.getOffset()).limit((long) params.getLimit());
        }
        Where<MailMessage, Integer> where = builder.where();
        // Counts the clauses pushed onto the WHERE stack and must match them exactly, since and(n)
        // combines the last n. It starts at 1 for the account clause. Example: folder 5, a sender,
        // free text and unread true give account, folder, sender, the text OR and unread, so
        // clauses = 5 and and(5) requires all five.
        int clauses = 1;
        where.eq(MailMessage.COL_NAME_ACCOUNT, new SelectArg(params.getAccount()));
        // A folder id of zero or more restricts the search to that folder; any negative id
        // searches every folder except spam. The virtual checks below still run on the same id.
        if (search.getFolderId() >= 0) {
            where.eq(MailMessage.COL_NAME_FOLDER, (long) search.getFolderId());
        } else {
            where.ne(MailMessage.COL_NAME_FOLDER, MailBoxFolder.FOLDER_ID_SPAM);
        }
        // Counts the folder clause, which either branch adds.
        clauses++;
        // a virtual folder lists the unread, flagged or with-attachment mails
        if (MailBoxFolder.isVirtualUnread(search.getFolderId())) {
            where.eq(MailMessage.COL_NAME_UNREAD, true);
            clauses++;
        } else if (MailBoxFolder.isVirtualFlagged(search.getFolderId())) {
            where.eq(MailMessage.COL_NAME_FLAGGED, true);
            clauses++;
        } else if (MailBoxFolder.isVirtualWithAttachments(search.getFolderId())) {
            where.eq(MailMessage.COL_NAME_HAS_ATTACH, true);
            clauses++;
        }
        // Each field criterion counts only when like actually added a clause.
        clauses += like(where, MailMessage.COL_NAME_FROM, search.getFrom());
        clauses += like(where, MailMessage.COL_NAME_TO, search.getTo());
        clauses += like(where, MailMessage.COL_NAME_SUBJECT, search.getSubject());
        // The four likes here are pushed without counting, because or(4) folds them into one
        // clause that then counts once. The text is non-empty, so all four are always added.
        if (!TextUtils.isEmpty(search.getSearchText())) {
            like(where, MailMessage.COL_NAME_FROM, search.getSearchText());
            like(where, MailMessage.COL_NAME_TO, search.getSearchText());
            like(where, MailMessage.COL_NAME_SUBJECT, search.getSearchText());
            like(where, MailMessage.COL_NAME_SNIPPET, search.getSearchText());
            where.or(4);
            clauses++;
        }
        if (search.getUnread() != null) {
            where.eq(MailMessage.COL_NAME_UNREAD, search.getUnread());
            clauses++;
        }
        if (search.getWithAttachments() != null) {
            where.eq(MailMessage.COL_NAME_HAS_ATTACH, search.getWithAttachments());
            clauses++;
        }
        if (search.getFlagged() != null) {
            where.eq(MailMessage.COL_NAME_FLAGGED, search.getFlagged());
            clauses++;
        }
        // A range needs both ends; with only one date set, no date clause is added.
        if (search.getBeginDate() != null && search.getEndDate() != null) {
            where.between(MailMessage.COL_NAME_DATE, search.getBeginDate(), search.getEndDate());
            clauses++;
        }
        if (search.getTransactionCategory() != null) {
            where.eq(MailMessage.COL_NAME_TRANSACTION_CATEGORY, search.getTransactionCategory());
            clauses++;
        }
        where.and(clauses);
        return new AsyncDbHandler.CommonResponse<>(builder.query());
    }

    /**
     * Adds "column contains value" when a value is given; returns the number of clauses added.
     */
    private static int like(Where<MailMessage, Integer> where, String column, String value) throws SQLException {
        // An empty or null value adds nothing and returns 0, so the caller's count stays right.
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        where.like(column, new SelectArg("%" + value + "%"));
        return 1;
    }
}

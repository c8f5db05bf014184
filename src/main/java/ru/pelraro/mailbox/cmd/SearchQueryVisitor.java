/*
 * Builds a query on cached mail headers from the criteria of one search. The constructor limits
 * the query to one account and excludes the spam folder. visit then adds one condition for each
 * criterion the search sets and skips the ones it leaves unset. The caller passes the visitor to
 * the search and then reads the finished query from getBuilder.
 */
package ru.pelraro.mailbox.cmd;

import android.text.TextUtils;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.cache.CacheIndexField;
import ru.pelraro.mailbox.content.cache.IndexQuery;

/**
 * Turns a search's criteria into a query on the cached mail headers of one account: the account
 * and "not in spam" always, then each criterion the search sets (the free text may match sender,
 * recipient, subject or snippet, or be a hit of a search for that text).
 */
public class SearchQueryVisitor implements MailboxSearch.Visitor {

    private final IndexQuery.Builder mBuilder;

    public SearchQueryVisitor(String login) {
        // These two conditions are in every query, whatever the search sets.
        mBuilder = new IndexQuery.Builder().and(CacheIndexField.ACCOUNT, login)
                .andNot(CacheIndexField.FOLDER, MailBoxFolder.FOLDER_ID_SPAM);
    }

    @Override
    public void visit(MailboxSearch search) {
        // Example: folder id 0 adds FOLDER = 0; a negative id adds a flag condition when it is one
        // of the three virtual folders, and otherwise no folder condition at all.
        if (search.getFolderId() >= 0) {
            mBuilder.and(CacheIndexField.FOLDER, (long) search.getFolderId());
        } else if (MailBoxFolder.isVirtualUnread(search.getFolderId())) {
            mBuilder.and(CacheIndexField.IS_NEW, true);
        } else if (MailBoxFolder.isVirtualFlagged(search.getFolderId())) {
            mBuilder.and(CacheIndexField.IS_MARKED, true);
        } else if (MailBoxFolder.isVirtualWithAttachments(search.getFolderId())) {
            mBuilder.and(CacheIndexField.HAS_ATTACH, true);
        }
        // An empty string counts as unset, the same as null.
        if (!TextUtils.isEmpty(search.getFrom())) {
            mBuilder.and(CacheIndexField.FROM, search.getFrom());
        }
        if (!TextUtils.isEmpty(search.getTo())) {
            mBuilder.and(CacheIndexField.TO, search.getTo());
        }
        if (!TextUtils.isEmpty(search.getSubject())) {
            mBuilder.and(CacheIndexField.SUBJECT, search.getSubject());
        }
        String text = search.getSearchText();
        if (!TextUtils.isEmpty(text)) {
            // The free text adds one or-condition for each of five fields, body included.
            mBuilder.or(CacheIndexField.FROM, text).or(CacheIndexField.TO, text)
                    .or(CacheIndexField.SUBJECT, text).or(CacheIndexField.SNIPPET, text)
                    .or(CacheIndexField.BODY, text);
        }
        // A Boolean criterion is applied when set either way: FALSE asks for mails that are not
        // new, and null adds nothing.
        if (search.getUnread() != null) {
            mBuilder.and(CacheIndexField.IS_NEW, search.getUnread());
        }
        if (search.getWithAttachments() != null) {
            mBuilder.and(CacheIndexField.HAS_ATTACH, search.getWithAttachments());
        }
        if (search.getFlagged() != null) {
            mBuilder.and(CacheIndexField.IS_MARKED, search.getFlagged());
        }
        // The date range is applied only when both ends are set; a search with just one end gets
        // no date condition.
        if (search.getBeginDate() != null && search.getEndDate() != null) {
            mBuilder.andBetween(CacheIndexField.DATE, search.getBeginDate(), search.getEndDate());
        }
        if (search.getTransactionCategory() != null) {
            mBuilder.and(CacheIndexField.TRANSACTION_CATEGORY, search.getTransactionCategory());
        }
    }

    /**
     * Reflects every condition added so far, so it is read after visit.
     */
    public IndexQuery.Builder getBuilder() {
        return mBuilder;
    }
}

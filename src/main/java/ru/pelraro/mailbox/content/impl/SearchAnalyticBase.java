/*
 * Derives analytics values from the subclass's current MailboxSearch. These are whether the server
 * returned any items, which field narrowed the search, the shape of the date range, the unread and
 * attachment flags, whether a folder was set, and the transaction category.
 */
package ru.pelraro.mailbox.content.impl;

import android.support.annotation.Keep;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;

public abstract class SearchAnalyticBase {

    @Keep
    protected boolean hasResult() {
        return getMailboxSearch().getServerItemsCount() > 0;
    }

    @Keep
    protected String getTab() {
        // Checks run in the order from, to, subject, so a search with both a sender and a subject
        // set reports "from".
        return (getMailboxSearch().getFrom() != null) ? "from" :
                (getMailboxSearch().getTo() != null) ? "to" :
                        (getMailboxSearch().getSubject() != null) ? "subject" : "everywhere";
    }

    private boolean getParamOrFalse(Boolean param) {
        // A null Boolean counts as false, which also avoids a NullPointerException from unboxing.
        return param == null ? false : param;
    }

    @Keep
    protected boolean getUnread() {
        return getParamOrFalse(getMailboxSearch().getUnread());
    }

    @Keep
    protected boolean getAttach() {
        return getParamOrFalse(getMailboxSearch().getWithAttachments());
    }

    @Keep
    protected String getDate() {
        boolean isBegin = getMailboxSearch().getBeginDate() != null;
        boolean isEnd = getMailboxSearch().getEndDate() != null;
        // A begin date alone gives "start" and an end date alone gives "end".
        return (isBegin && isEnd) ? "both" :
            isBegin ? "start" :
                isEnd ? "end" : "none";
    }

    @Keep
    protected Boolean getFolder() {
        return getMailboxSearch().getMailBoxFolder() != null;
    }

    @Keep
    protected String getCategory() {
        final MailItemTransactionCategory transactionCategory = getMailboxSearch().getTransactionCategory();
        // The category is reported as its lowercased enum name, and a search with no category
        // gives "without".
        return (transactionCategory != null) ? transactionCategory.name().toLowerCase() : "without";
    }

    protected abstract MailboxSearch getMailboxSearch();
}

/*
 * Read-only contract for one mail message as listed. It exposes header fields both as raw strings
 * and as parsed addresses, along with status flags, folder and classification. These sit on top of
 * the identifier, BaseColumns and Serializable contracts it extends.
 */
package ru.pelraro.mailbox.content;

import android.provider.BaseColumns;

import java.io.Serializable;
import java.util.Date;

import ru.pelraro.mailbox.cmd.ci;

public interface MailItem<ID extends Comparable<ID>> extends BaseColumns, Serializable, ci, Identifier<ID>, MailMessageId, RawId<Integer> {
    boolean isForwarded();

    boolean isReplied();

    String getSubject();

    String getFrom();

    ParsedAddress getParsedFrom();

    String getTo();

    ParsedAddress getParsedTo();

    Date getDate();

    long getSendDate();

    boolean hasAttach();

    String getSnippet();

    long getFolderId();

    MailItemTransactionCategory getTransactionCategory();

    MailPriority getPriority();
}

/*
 * Contract for a message to be sent: its state and login, the usual address, subject and body
 * fields, a parallel set of Linked fields with their own date and attachment metadata, attachments
 * and removed attachment indexes. Apart from copy and createAttachmentsEditor every member is a
 * getter.
 */
package ru.pelraro.mailbox.content;

import java.util.Collection;

import ru.pelraro.fragments.adapter.AttachmentsEditor;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageReason;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageState;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageType;

public interface SendMessageParams {
    SendMessageState getState();

    String getLogin();
    String getFrom();
    long getSendDate();
    String getSubject();
    String getTo();
    String getCc();
    String getBcc();
    String getMessageBodyPlain();
    String getMessageBodyHtml();

    String getLinkedFromFull();
    String getLinkedFrom();
    String getLinkedTo();
    String getLinkedCc();
    String getLinkedBcc();
    String getLinkedSubject();
    String getLinkedHtmlBody();
    String getLinkedHtmlBodyPlain();

    String getLinkedAttachMetadata();

    boolean isHasInlineAttaches();

    long getLinkedDate();

    Collection<AttachPersistInfo> getAttachInfos();
    SendMessageParams copy();
    SendMessageType getSendMessageType();

    String getHtmlBodyFactory();

    String getGeneratedParamId();

    MailItemTransactionCategory getTransactionCategory();

    String getBundleMessageId();
    String getSendingModeMessageId();

    AttachmentsEditor createAttachmentsEditor();

    SendMessageReason getSendMessageReason();

    /**
     * Each entry stores an int index and links back by foreign key to a
     * SendMessagePersistParamsImpl row.
     */
    Collection<RemovedAttachedFileIndex> getRemovedAttachedFileIndexes();
}

/*
 * Subclasses supply a raw name and an optional id, and getName(Context) prefers the localized
 * title that MailBoxFolder gives for that id. Each static test compares an id with one of
 * MailBoxFolder's folder constants and comes in two forms. One form takes a primitive id; the
 * other takes an Identifier, screens out a null folder or null id, and then delegates to the
 * first. isVirtual alone tests a range rather than a single value.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;

/**
 * Base of the folder views: tells the well-known folders apart by id and gives each its display
 * name.
 */
public abstract class ContextualMailBoxFolder {

    public abstract String getName();

    /**
     * May be null; getName(Context) handles that by skipping the localized lookup.
     */
    public abstract Long getId();

    /**
     * The localized title of a well-known folder, else the folder's own name.
     */
    public String getName(Context context) {
        // The id is read once into a local, so the null test and the lookup see the same value.
        Long id = getId();
        String localized = id == null ? null : MailBoxFolder.getName(context, id);
        // Falls back whenever the lookup gives null, so a folder with no localized title shows its
        // own name.
        return localized != null ? localized : getName();
    }

    public static boolean isIncoming(long id) {
        return id == MailBoxFolder.FOLDER_ID_INBOX;
    }

    public static boolean isSpam(long id) {
        return id == MailBoxFolder.FOLDER_ID_SPAM;
    }

    public static boolean isSent(long id) {
        return id == MailBoxFolder.FOLDER_ID_SENT;
    }

    public static boolean isDraft(long id) {
        return id == MailBoxFolder.FOLDER_ID_DRAFTS;
    }

    public static boolean isTrash(long id) {
        return id == MailBoxFolder.FOLDER_ID_TRASH;
    }

    /**
     * The all-mail test matches the archive folder's id.
     */
    public static boolean isAllMail(long id) {
        return id == MailBoxFolder.FOLDER_ID_ARCHIVE;
    }

    public static boolean isSocials(long id) {
        return id == MailBoxFolder.FOLDER_ID_SOCIALS;
    }

    public static boolean isDiscounts(long id) {
        return id == MailBoxFolder.FOLDER_ID_DISCOUNTS;
    }

    public static boolean isMailings(long id) {
        return id == MailBoxFolder.FOLDER_ID_MAILINGS;
    }

    public static boolean isOutbox(long id) {
        return id == MailBoxFolder.FOLDER_ID_OUTBOX;
    }

    public static boolean isVirtualUnread(long id) {
        return id == MailBoxFolder.FOLDER_ID_ALL_UNREAD;
    }

    public static boolean isVirtualFlagged(long id) {
        return id == MailBoxFolder.FOLDER_ID_ALL_FLAGGED;
    }

    public static boolean isVirtualWithAttachments(long id) {
        return id == MailBoxFolder.FOLDER_ID_ALL_WITH_ATTACHMENTS;
    }

    /**
     * The virtual lists (unread, flagged, with attachments) have negative ids below "no folder".
     */
    public static boolean isVirtual(long id) {
        // A range test: any id below FOLDER_NULL counts, not just the three named virtual ids.
        return id < MailBoxFolder.FOLDER_NULL;
    }

    public static boolean isIncoming(Identifier<Long> folder) {
        // The getId() null checks must come first, because the call below unboxes the Long and
        // would throw NullPointerException on null. Unboxing also makes the call resolve to the
        // long overload instead of recursing into this one. A null folder or a null id gives
        // false.
        return folder != null && folder.getId() != null && isIncoming(folder.getId());
    }

    public static boolean isSpam(Identifier<Long> folder) {
        return folder != null && folder.getId() != null && isSpam(folder.getId());
    }

    public static boolean isSent(Identifier<Long> folder) {
        return folder != null && folder.getId() != null && isSent(folder.getId());
    }

    public static boolean isDraft(Identifier<Long> folder) {
        return folder != null && folder.getId() != null && isDraft(folder.getId());
    }

    public static boolean isTrash(Identifier<Long> folder) {
        return folder != null && folder.getId() != null && isTrash(folder.getId());
    }

    public static boolean isAllMail(Identifier<Long> folder) {
        return folder != null && folder.getId() != null && isAllMail(folder.getId());
    }

    public static boolean isOutbox(Identifier<Long> folder) {
        return folder != null && folder.getId() != null && isOutbox(folder.getId());
    }

    public static boolean isSocials(Identifier<Long> folder) {
        return folder != null && folder.getId() != null && isSocials(folder.getId());
    }

    public static boolean isDiscounts(Identifier<Long> folder) {
        return folder != null && folder.getId() != null && isDiscounts(folder.getId());
    }

    public static boolean isMailings(Identifier<Long> folder) {
        return folder != null && folder.getId() != null && isMailings(folder.getId());
    }

    public static boolean isVirtualUnread(Identifier<Long> folder) {
        return folder != null && folder.getId() != null && isVirtualUnread(folder.getId());
    }

    public static boolean isVirtualFlagged(Identifier<Long> folder) {
        return folder != null && folder.getId() != null && isVirtualFlagged(folder.getId());
    }

    public static boolean isVirtualWithAttachments(Identifier<Long> folder) {
        return folder != null && folder.getId() != null && isVirtualWithAttachments(folder.getId());
    }

    public static boolean isVirtual(Identifier<Long> folder) {
        // As with the other tests, a folder without an id counts as not virtual.
        return folder != null && folder.getId() != null && isVirtual(folder.getId());
    }
}

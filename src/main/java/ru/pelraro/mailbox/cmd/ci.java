package ru.pelraro.mailbox.cmd;

/**
 * Marks the mail-list items (mails and thread representations) that commands work on; the tree
 * calls no member of it.
 */
public interface ci {
}

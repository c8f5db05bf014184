/*
 * Names two kinds of mail list: plain mail and meta thread.
 */
package ru.pelraro.fragments.mailbox;

public enum MailListHash {
    MAIL,
    META_THREAD,
}

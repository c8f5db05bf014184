/*
 * Contract for looking up an account's IMAP server.
 */
package ru.pelraro.mailbox.cmd.imap;

import android.accounts.Account;
import android.support.annotation.Nullable;

/**
 * Finds the IMAP server of an account; null when none is known.
 */
public interface ImapResolveDelegate {

    @Nullable
    ImapProvider resolveProvider(Account account);
}

/*
 * Contract for syncing settings for a given non-null list of accounts.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;

import java.util.List;

public interface SettingsSync {

    void syncSettingsForAccounts(@NonNull List<MailboxProfile> accounts);
}

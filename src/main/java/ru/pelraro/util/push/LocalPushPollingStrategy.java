/*
 * One method returns the ids of the account's folders to check, given a Context and the account
 * name.
 */
package ru.pelraro.util.push;

import android.content.Context;

import java.util.Collection;

/**
 * Chooses the folders of an account that are polled for new mail when no push transport works.
 */
public interface LocalPushPollingStrategy {
    Collection<Long> getCheckedFolders(Context context, String mailAccount);
}

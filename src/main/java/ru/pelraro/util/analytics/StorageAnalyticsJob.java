/*
 * A schedulable job with no parameters. It builds a StorageAnalyticsCommand from the account
 * manager wrapper, the mail content database helper and the attachment cache, all looked up from
 * the given context.
 */
package ru.pelraro.util.analytics;

import android.content.Context;

import ru.pelraro.AttachFileCache;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.BaseSqliteOpenHelper;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.util.scheduling.Job;

public class StorageAnalyticsJob extends Job {

    public StorageAnalyticsJob() {
        super("StorageAnalyticsJob");
    }

    /**
     * All instances are the same job (it has no parameters), so they share one unique id.
     */
    @Override
    public boolean equals(Object o) {
        // Equality is by exact class, so a subclass instance never equals a base instance.
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        // Matches equals because instances of one class are all constructed with the same name.
        return getName().hashCode();
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        AccountManagerWrapper accountsProvider = Authenticator.getAccountManagerWrapper(context);
        // The cast fails with a ClassCastException if the helper registered under this authority
        // is not a BaseSqliteOpenHelper.
        BaseSqliteOpenHelper dbHelper = (BaseSqliteOpenHelper) MailContentProvider.getDataBaseHelper(context, "com.my.mailbox.content");
        AttachFileCache settings = AttachFileCache.from(context);
        return new StorageAnalyticsCommand(context, accountsProvider, dbHelper, settings);
    }
}

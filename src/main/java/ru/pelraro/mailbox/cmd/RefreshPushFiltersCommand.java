/*
 * Refreshes the push filters of several accounts. For each profile it queues a
 * LoadPushFiltersCommand with a context made from that profile. When that load returns OK, its
 * callback queues a store command for the same login with the loaded list, so each account's store
 * depends only on its own load.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import java.util.List;

import ru.pelraro.mailbox.cmd.database.pushfilters.StorePushFiltersDbCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.LoadPushFiltersCommand;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.content.pushfilters.PushFilterEntity;

/**
 * Loads the push filters of each account from the server and stores them in place of the local
 * ones; an account whose load fails keeps what it had.
 */
public class RefreshPushFiltersCommand extends BaseCommand {

    public RefreshPushFiltersCommand(final Context context, List<MailboxProfile> profiles) {
        // An empty profile list queues nothing.
        for (final MailboxProfile profile : profiles) {
            addCommand(new LoadPushFiltersCommand(context, new BaseMailboxContext(profile)),
                    new Callback<LoadPushFiltersCommand, Object>() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public void onCommandComplete(Scheduler scheduler, LoadPushFiltersCommand command, Object result) {
                            // Any status other than OK queues no store, so that account's stored
                            // push filters stay as they were.
                            if (result instanceof CommandStatus.OK) {
                                // The profile captured by this callback decides the login, so the
                                // data goes to the account it was loaded for.
                                scheduler.addCommand(new StorePushFiltersDbCommand(context, profile.getLogin(),
                                        ((CommandStatus.OK<List<PushFilterEntity>>) result).getData()));
                            }
                        }
                    });
        }
    }
}

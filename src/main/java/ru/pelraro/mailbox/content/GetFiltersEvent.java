/*
 * Loads all filters of one account from the database and passes them to a handler that subclasses
 * define. access runs a wrapped GetFiltersCommand through the request arbiter and routes its
 * completion to onCommandComplete. onComplete then unpacks the list when the status is OK.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.List;

import ru.pelraro.fragments.mailbox.BaseMailFragment;
import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.SendMessageCommand;
import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.cmd.database.DatabaseCommandWrapper;
import ru.pelraro.mailbox.cmd.database.GetFiltersCommand;

public abstract class GetFiltersEvent<T extends BaseMailFragment> extends FragmentAccessEvent<T> {

    private static final long serialVersionUID = -2495225151232597907L;
    private final String mAcc;

    protected GetFiltersEvent(T eventOwner, String acc) {
        super(eventOwner);
        mAcc = acc;
    }

    /**
     * Receives the loaded filters. The list is never null, because a missing list is replaced with
     * an empty one.
     */
    protected abstract void onFiltersLoadingCompleted(@NonNull T fragment, @NonNull List<Filter> result);

    @Override
    public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
        final SendMessageCommand getFiltersCommand = DatabaseCommandWrapper
                .wrap(new GetFiltersCommand(getAppContextOrThrow(), mAcc));
        getFiltersCommand.execute(RequestArbiter.fromContext(getAppContextOrThrow())).
                observe(CommandExecutors.getDefault(), new CommandCallback<Object>() {
                    @Override
                    public void onComplete() {
                        onCommandComplete(getFiltersCommand);
                    }
                });
    }

    @Override
    public void onComplete(@NonNull T eventOwner, Command whoCompleted) {
        super.onComplete(eventOwner, whoCompleted);
        // The command type is not checked here, so any completed command with an OK result is read
        // as a filter list.
        if(DatabaseCommand2.statusOK(whoCompleted.getResult())) {
            List list = ((AsyncDbHandler.CommonResponse)whoCompleted.getResult()).getList();
            onFiltersLoadingCompleted(eventOwner, list == null ? Collections.<Filter>emptyList() : list);
        }

    }
}

/*
 * Loads the folders of one account from the database and hands them to the fragment's setFolders.
 * access builds a wrapped LoadFolderOrdered command from the activity's application, the account
 * and the string "index". It runs the command through the request arbiter and routes its
 * completion to onCommandComplete and then onComplete.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.util.List;

import ru.pelraro.fragments.mailbox.AccessEventHandler;
import ru.pelraro.fragments.mailbox.FoldersView;
import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.SendMessageCommand;
import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.cmd.database.DatabaseCommandWrapper;
import ru.pelraro.mailbox.cmd.database.LoadFolderOrdered;

public abstract class GetFoldersEvent<T extends Fragment & FoldersView & AccessEventHandler & AccessibilityErrorDelegateFactory> extends FragmentAccessEventBase<T> {

    private static final long serialVersionUID = -4528059396740441892L;
    private final String mAccount;

    protected GetFoldersEvent(T eventOwner, String account) {
        super(eventOwner);
        mAccount = account;
    }

    @Override
    public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
        // The command gets the application from the fragment's activity, while the arbiter below
        // uses the context from getAppContextOrThrow.
        final SendMessageCommand from_cmd = DatabaseCommandWrapper.wrap(new LoadFolderOrdered(getFragmentOrThrow().getActivity().getApplication(),
                mAccount, "index"));
        from_cmd.execute(RequestArbiter.fromContext(getAppContextOrThrow())).
                observe(CommandExecutors.getDefault(), new CommandCallback<Object>() {
                    @Override
                    public void onComplete() {
                        onCommandComplete(from_cmd);
                    }
                });
    }

    @Override
    public void onComplete(@NonNull T eventOwner, Command whoCompleted) {
        super.onComplete(eventOwner, whoCompleted);
        // Only an OK result from a wrapped LoadFolderOrdered is applied. The list goes to
        // setFolders as is, with no null-to-empty substitution like the one the filters event
        // applies.
        if (whoCompleted instanceof DatabaseCommandWrapper &&
                ((DatabaseCommandWrapper) whoCompleted).getCommandClass().equals(LoadFolderOrdered.class) &&
                DatabaseCommand2.statusOK(whoCompleted.getResult())) {
            List folders = ((AsyncDbHandler.CommonResponse)whoCompleted.getResult()).getList();
            eventOwner.setFolders(folders);
        }

    }

}

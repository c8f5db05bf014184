/*
 * Loads one filter from the database and delivers it to the fragment's onQueryComplete. access
 * wraps a GetFilterCommand for the stored id and account, runs it through the request arbiter and
 * reports its end through onCommandComplete. onComplete then checks which command finished and its
 * status before reading the filter.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.my.mail.R;

import ru.pelraro.fragments.mailbox.BaseMailFragment;
import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.SendMessageCommand;
import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.cmd.database.DatabaseCommandWrapper;
import ru.pelraro.mailbox.cmd.database.GetFilterCommand;
import ru.pelraro.mailbox.cmd.server.FolderRequestParams;

public class GetFilterEvent<T extends BaseMailFragment & GetFilterEvent.OnCompleteListener> extends FragmentAccessEvent<T> {

    private static final long serialVersionUID = 2705462689401343970L;
    /**
     * Filter id and account are copied from the folder parameters at construction so that access
     * can rebuild the request.
     */
    private final String mId;
    private final String mAccount;

    public interface OnCompleteListener {
        void onQueryComplete(Filter result);
    }
    
    public GetFilterEvent(T eventOwner, FolderRequestParams<String> folderParams) {
        super(eventOwner);
        mId = folderParams.getData();
        mAccount = folderParams.getAccount();
    }

    @Override
    public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
        // Final so the anonymous callback can pass this same command to onCommandComplete.
        final SendMessageCommand getFilterCommand = DatabaseCommandWrapper
                .wrap(new GetFilterCommand(getAppContextOrThrow(), new FolderRequestParams<String>(mId, mAccount)));
        getFilterCommand.execute(RequestArbiter.fromContext(getAppContextOrThrow())).
                observe(CommandExecutors.getDefault(), new CommandCallback<Object>() {
                    @Override
                    public void onComplete() {
                        onCommandComplete(getFilterCommand);
                    }
                });
    }

    @Override
    public void onComplete(@NonNull T eventOwner, Command whoCompleted) {
        super.onComplete(eventOwner, whoCompleted);
        // Only a wrapped GetFilterCommand with an OK status is handled. Any other completed
        // command is ignored here.
        if (whoCompleted instanceof DatabaseCommandWrapper &&
                ((DatabaseCommandWrapper) whoCompleted).getCommandClass().equals(GetFilterCommand.class) &&
                DatabaseCommand2.statusOK(whoCompleted.getResult())) {
            Filter responseFilter = ((AsyncDbHandler.CommonResponse<Filter, ?>) whoCompleted.getResult()).getItem();
            Context context = getAppContext();
            // A missing filter shows a long toast instead of calling the listener. If the context
            // is also gone, the else branch runs and the listener receives null.
            if(responseFilter == null && context != null) {
                Toast.makeText(context, context.getString(R.string.unable_to_load_filter), Toast.LENGTH_LONG).show();
            }else {
                eventOwner.onQueryComplete(responseFilter);
            }
        }
    }


}

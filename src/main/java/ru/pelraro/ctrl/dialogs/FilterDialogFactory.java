/*
 * Saves a mail filter behind a progress dialog. createDialog puts the parameters, account and
 * optional filter id into a SaveFilterDialog's arguments. When created, the dialog sends a
 * SaveFilterEvent that resolves the account and runs one of two commands. AddFilterGroup adds the
 * filter and then refreshes the filter list, while UpdateFilterSyncCommand handles an existing id.
 * When the command ends, onComplete reaches the dialog, which shows a toast on failure, dismisses
 * itself and sends RESULT_OK or RESULT_CANCELED to its target.
 */
package ru.pelraro.ctrl.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.my.mail.R;

import ru.pelraro.fragments.mailbox.FilterParameters;
import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.FilterCommandGroup;
import ru.pelraro.mailbox.cmd.RefreshFiltersCommand;
import ru.pelraro.mailbox.cmd.UpdateFilterSyncCommand;
import ru.pelraro.mailbox.cmd.server.AddFilterCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatusHelper;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DialogFragmentAccessEvent;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Builds the dialog that saves a mail filter on the server (a new one, or an existing one by id)
 * and reloads the filters; its target hears RESULT_OK once the filter is saved.
 */
public class FilterDialogFactory {

    private FilterDialogFactory() {
    }

    public static MoveCompleteDialog createDialog(FilterParameters parameters, String accountName) {
        // A null filter id means the filter is created rather than updated.
        return createDialog(parameters, accountName, null);
    }

    public static MoveCompleteDialog createDialog(FilterParameters parameters, String accountName, String filterId) {
        SaveFilterDialog dialog = new SaveFilterDialog();
        Bundle args = new Bundle();
        args.putSerializable("filter_parameters", parameters);
        args.putString("account_name", accountName);
        args.putString("filter_id", filterId);
        dialog.setArguments(args);
        return dialog;
    }

    public static class SaveFilterDialog extends MoveCompleteDialog {

        @Override
        protected void onPerformAction() {
            // Runs only on a fresh creation, as MoveCompleteDialog.onCreate decides. The event is
            // given the three argument values directly rather than reading them from the dialog
            // later.
            onAccessEvent(new SaveFilterEvent(this, (FilterParameters) getArguments().getSerializable("filter_parameters"),
                    getArguments().getString("account_name"), getArguments().getString("filter_id")));
        }

        void onSaved(boolean success) {
            if (!success) {
                Toast.makeText(getActivity(), R.string.filter_save_failed, Toast.LENGTH_LONG).show();
            }
            // dismissAllowingStateLoss lets this run even after the activity has saved its state,
            // when a plain dismiss would throw.
            dismissAllowingStateLoss();
            // Only a command that was not cancelled and returned an OK status counts as success;
            // anything else reaches the target as RESULT_CANCELED after the toast.
            sendResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
        }
    }

    private static class SaveFilterEvent extends DialogFragmentAccessEvent<SaveFilterDialog> {

        private static final long serialVersionUID = 3905815322545311237L;
        private final FilterParameters mParameters;
        private final String mAccount;
        private final String mFilterId;

        SaveFilterEvent(SaveFilterDialog dialog, FilterParameters parameters, String account, String filterId) {
            super(dialog);
            mParameters = parameters;
            mAccount = account;
            mFilterId = filterId;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            Context context = getAppContextOrThrow();
            CommonDataManager dataManager = getDataManagerOrThrow();
            dataManager.checkAuthAccessOrThrow();
            MailboxContext mailboxContext = new BaseMailboxContext(dataManager.getAccount(mAccount));
            // A null id picks the add path; any other id updates that filter.
            final Command<?, ?> command = mFilterId == null
                    ? new AddFilterGroup(context, mailboxContext, mParameters)
                    : new UpdateFilterSyncCommand(context, mailboxContext, mParameters, mFilterId);
            // Completion, whatever its outcome, is observed on the default executor and passed to
            // onCommandComplete with the command, so its result can be judged there.
            command.execute(RequestArbiter.fromContext(context))
                    .observe(CommandExecutors.getDefault(), new CommandCallback<Object>() {
                        @Override
                        public void onComplete() {
                            onCommandComplete(command);
                        }
                    });
        }

        @Override
        public void onComplete(@NonNull SaveFilterDialog dialog, Command command) {
            // The checks run in order, so getResult is read only for a command that wasn't
            // cancelled, and statusOK never sees a null result.
            dialog.onSaved(!command.isCancelled() && command.getResult() != null
                    && CommandStatusHelper.statusOK(command.getResult()));
        }
    }

    /**
     * Adds a filter on the server after the senders check, then reloads the account's filters.
     */
    private static class AddFilterGroup extends FilterCommandGroup {

        AddFilterGroup(Context context, MailboxContext mailboxContext, FilterParameters parameters) {
            // The group starts with a single AddFilterCommand; the refresh is appended later, and
            // only if that add succeeds.
            super(context, mailboxContext, parameters, null);
            addCommand(new AddFilterCommand(context, new AddFilterCommand.Params(mailboxContext, parameters)));
        }

        @Override
        protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) {
            T result = super.onExecuteCommand(command, context);
            // Adds RefreshFiltersCommand only after an OK add and while the group isn't cancelled,
            // so a failed or cancelled save never reloads the filters.
            if (command instanceof AddFilterCommand && result instanceof CommandStatus.OK && !isCancelled()) {
                addCommand(new RefreshFiltersCommand(getContext(), getMailboxContext()));
            }
            return result;
        }
    }
}

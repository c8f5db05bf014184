/*
 * An access event: after the permission check in super.access it submits a SaveAttachesCommand to
 * the data manager with itself as the callback. The command runs on the executor the command
 * context names "FILE_IO" and loads every attachment through the mailbox transport, waiting on
 * each load before starting the next. onComplete passes only OK results on, together with a hash
 * built from the account and attachment names; any other result is dropped here.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Saves attachments of a message to files (storage permission first), then hands the files to the
 * subclass. The command's OK data maps each attachment to its file.
 */
public abstract class AbstractSaveAttachesEvent<T extends BaseMailFragment> extends PermissionCheckEvent<T> {

    private static final long serialVersionUID = -2203606526913713412L;

    /**
     * Copied into an ArrayList, so later changes to the caller's collection do not reach the
     * event.
     */
    private final ArrayList<AttachInformation> mAttaches;
    private final String mTitleForDialogSelector;
    private final String mAccountName;

    protected AbstractSaveAttachesEvent(T fragment, Collection<AttachInformation> attaches, String titleForDialogSelector,
                                        String accountName) {
        super(fragment);
        mAttaches = new ArrayList<>(attaches);
        mTitleForDialogSelector = titleForDialogSelector;
        mAccountName = accountName;
    }

    protected String getTitleForDialogSelector() {
        return mTitleForDialogSelector;
    }

    /**
     * Identifies what was saved: the account and the attachments' names.
     */
    private String getParamsHash() {
        // String.valueOf turns a null account name into "null" instead of throwing. E.g. account
        // "a" with attachments "x.pdf" and "y.jpg" gives the key "a/x.pdf/y.jpg", returned as the
        // hex of its 32-bit String hash, at most 8 hex digits.
        StringBuilder key = new StringBuilder(String.valueOf(mAccountName));
        for (AttachInformation attach : mAttaches) {
            key.append('/').append(attach.getFullName());
        }
        return Integer.toHexString(key.toString().hashCode());
    }

    @Override
    public void access(AccessCallBackHolder holder) throws AccessibilityException {
        // A throw from super.access ends the method before any command is submitted.
        super.access(holder);
        CommonDataManager dataManager = getDataManagerOrThrow();
        // This event is the callback, so the command's result comes back through onComplete.
        dataManager.submitRequest(new SaveAttachesCommand(getAppContextOrThrow(), dataManager.getMailboxContext(), mAttaches), this);
    }

    @Override
    public void onComplete(@NonNull T target, Command command) {
        // Results other than OK reach no subclass method.
        if (command.getResult() instanceof CommandStatus.OK) {
            onSuccessComplete(target, command, getParamsHash());
        }
    }

    public abstract void onSuccessComplete(@NonNull T target, Command command, String paramsHash);

    /**
     * Loads the attachments one after another through the transport.
     */
    private static class SaveAttachesCommand extends Command<ArrayList<AttachInformation>, CommandStatus<?>> implements Serializable {

        private static final long serialVersionUID = 1386516127553826431L;
        /**
         * Both are transient, so they are not written when the command is serialized and exist
         * only on the instance built with them.
         */
        private final transient Context mContext;
        private final transient MailboxContext mMailboxContext;

        SaveAttachesCommand(Context context, MailboxContext mailboxContext, ArrayList<AttachInformation> attaches) {
            super(attaches);
            mContext = context;
            mMailboxContext = mailboxContext;
        }

        @Override
        protected CommandStatus<?> onExecute(CommandContext context) {
            Map<AttachInformation, File> files = new LinkedHashMap<>();
            for (AttachInformation info : getParams()) {
                // Entries that are not Attach or have no message content are skipped and left out
                // of the map, so the OK map can hold fewer entries than the list; an empty list
                // gives OK with an empty map.
                if (!(info instanceof Attach) || ((Attach) info).getMessageContent() == null) {
                    continue;
                }
                Attach attach = (Attach) info;
                Command<?, ?> load = mMailboxContext.getTransport().createLoadAttachCmd(mContext, mMailboxContext,
                        attach.getMessageContent().getId(), attach.getPartId(), attach, null);
                try {
                    // get blocks until this attachment's load finishes before the next one is
                    // created.
                    Object status = load.execute(context).get();
                    // The first load that is not OK ends the whole command with ERROR, and the
                    // files already loaded are not returned.
                    if (!(status instanceof CommandStatus.OK)) {
                        return new CommandStatus.ERROR<>();
                    }
                    files.put(attach, ((MailCommandResult.AttachLoadResult) ((CommandStatus.OK) status).getData()).getFile());
                } catch (InterruptedException | ExecutionException e) {
                    return new CommandStatus.ERROR<>(e);
                }
            }
            // LinkedHashMap keeps the files in the order of the attachment list.
            return new CommandStatus.OK<>(files);
        }

        @Override
        protected CommandExecutor selectCodeExecutor(CommandContext context) {
            return context.getSingleCommandExecutor("FILE_IO");
        }
    }
}

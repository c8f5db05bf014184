/*
 * Command that turns a mailbox ID into an IMAP provider by asking the delegate given at
 * construction, and returns the outcome as a CommandStatus. It runs on the executor registered as
 * "IPC".
 */
package ru.pelraro.mailbox.content;

import android.accounts.Account;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.imap.ImapProvider;
import ru.pelraro.mailbox.cmd.imap.ImapResolveDelegate;
import ru.pelraro.mailbox.cmd.server.CommandStatus;

public class SelectImapProviderCmd extends Command<String, CommandStatus<ImapProvider>> {
    private final ImapResolveDelegate mResolveDelegate;

    public SelectImapProviderCmd(ImapResolveDelegate resolveDelegate, String mailBoxID) {
        super(mailBoxID);
        this.mResolveDelegate = resolveDelegate;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("IPC");
    }

    @Nullable
    @Override
    protected CommandStatus<ImapProvider> onExecute(CommandContext context) {
        // The mailbox ID is used as the account name with the fixed account type. A null provider
        // gives IMAP_NOT_FOUND; otherwise OK carries the provider.
        Account account = new Account(getParams(), "com.my.mail");
        ImapProvider provider = mResolveDelegate.resolveProvider(account);
        return provider == null ? new IMAP_NOT_FOUND() : new CommandStatus.OK<>(provider);
    }

    /**
     * An empty ERROR subclass whose class alone marks the not-found case apart from other errors.
     */
    public static class IMAP_NOT_FOUND extends CommandStatus.ERROR<ImapProvider> {

    }
}

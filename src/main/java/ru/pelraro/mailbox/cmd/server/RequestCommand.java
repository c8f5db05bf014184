/*
 * Wraps one command in a mailbox group and passes its result through unchanged, keeping any
 * authorization failure aside. The failure field is volatile, so a thread calling
 * getAuthorizationStatus sees the failure once the executing thread has stored it.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.AuthorizationAwareCommand;

/**
 * Runs a command that goes to the server for a mailbox and keeps apart what its result says of
 * the account's authorization (no session, refused login, locked folder, IMAP only), so that the
 * data manager can ask the user to sign in or unlock. Its result is the wrapped command's.
 */
public class RequestCommand<R> extends MailboxCommandGroup implements AuthorizationAwareCommand {

    private final Command<?, R> mOriginalCommand;
    /**
     * Stays null, which reads as OK, unless the wrapped command failed on authorization; nothing
     * here resets it.
     */
    private volatile CommandStatus<?> mAuthorizationStatus;

    public RequestCommand(Context context, MailboxContext mailboxContext, Command<?, R> command) {
        super(context, mailboxContext);
        mOriginalCommand = command;
        addCommand(command);
    }

    public static RequestCommand<?> createRequest(Context context, MailboxContext mailboxContext, Command<?, ?> command) {
        // Always creates the server variant, whatever kind of command is wrapped.
        return new ServerRequestCommand<>(context, mailboxContext, command);
    }

    public Command<?, R> getOriginalCommand() {
        return mOriginalCommand;
    }

    /**
     * OK until the wrapped command ends with an authorization failure; then that failure.
     */
    @Override
    public CommandStatus<?> getAuthorizationStatus() {
        CommandStatus<?> status = mAuthorizationStatus;
        return status != null ? status : new CommandStatus.OK<>();
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        if (command == mOriginalCommand) {
            if (isAuthorizationFailure(result)) {
                // Only authorization failures are kept. Other results, including other errors,
                // leave the field as it was, while the result is still passed on.
                mAuthorizationStatus = (CommandStatus<?>) result;
            }
            setResult(result);
        }
        return result;
    }

    /**
     * Includes SWITCH_TO_IMAP, which is a mail status rather than a plain command status, so that
     * case also reaches the authorization handling.
     */
    private static boolean isAuthorizationFailure(Object result) {
        return result instanceof CommandStatus.NO_AUTH
                || result instanceof CommandStatus.BAD_SESSION
                || result instanceof CommandStatus.AUTH_CANCELLED
                || result instanceof CommandStatus.ERROR_INVALID_LOGIN
                || result instanceof CommandStatus.FOLDER_ACCESS_DENIED
                || result instanceof MailCommandStatus.SWITCH_TO_IMAP;
    }
}

package ru.pelraro.mailbox.content;

import android.content.Context;

import ru.pelraro.mailbox.cmd.Command;

/**
 * Transport which supports smart protocol.
 */
public interface SmartTransport {

    /**
     * Creates command for getting smart status.<br/>
     *
     * @param context     context instance
     * @param mailContext mail context
     * @return created command
     */
    Command<?, Object> createStatusCommand(Context context, MailboxContext mailContext);
}

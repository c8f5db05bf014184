/*
 * Runs as a chain of sub-commands that ends with a mail body formatted and stored on the content.
 * When the body is missing, a select loads it first, and onExecuteCommand queues formatting only
 * once a body arrives. The formatted text is then set on the content and reported as an OK result.
 * The content field is shared between steps, and the selected item replaces it.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;
import android.text.TextUtils;

import javax.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.SendMessageCommand;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessageContent;

public class LoadMailBodyCommand extends SendMessageCommand {
    private final Context context;
    private MailMessageContent content;

    public LoadMailBodyCommand(Context context, MailMessageContent content, String accountName) {
        this.context = context;
        this.content = content;
        // Without a body, the content is selected first. Formatting is queued from
        // onExecuteCommand once the select returns a body.
        if (TextUtils.isEmpty(content.getBodyHTML()) && TextUtils.isEmpty(content.getBodyPlain())) {
            addCommand(new SelectMailContent(context, new SelectMailContent.Params(content.getId(), accountName, SelectMailContent.ContentType.HTML)));
        } else {
            addCommand(new FormatAndUpdateMailMessageBodyColumnCommand(context, content));
        }
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext commandContext) {
        T result = super.onExecuteCommand(command, commandContext);
        if (command instanceof SelectMailContent && result != null) {
            final MailMessageContent item = (MailMessageContent) ((AsyncDbHandler.CommonResponse) result).getItem();
            // Only an HTML body counts here. If the select yields none, no formatting is queued
            // and this command sets no OK result.
            if (item != null && item.getBodyHTML() != null) {
                content = item;
                addCommand(new FormatAndUpdateMailMessageBodyColumnCommand(context, item));
            }
        } else if (command instanceof FormatAndUpdateMailMessageBodyColumnCommand) {
            if (result != null) {
                String obj = (String) ((AsyncDbHandler.CommonResponse) result).getObj();
                content.setFormattedBody(obj);
                setResult(new CommandStatus.OK<>(content));
            }
        }
        return result;
    }
}

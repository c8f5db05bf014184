/*
 * Keeps the send-command factory registered for each pair of message type and send reason and
 * hands back the one for a requested pair, throwing when that pair has none.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;
import android.support.v4.util.Pair;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.mailbox.cmd.attachments.AttachmentCommandResult;
import ru.pelraro.mailbox.cmd.SendMessageCommand;
import ru.pelraro.mailbox.cmd.CommandCallback2;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageReason;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageType;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.SendMessageParams;

public class SendCommandFactoryBuilder {
    private final Map<Pair<SendMessageType, SendMessageReason>, SendCommandFactory> mFactories;

    public SendCommandFactoryBuilder() {
        mFactories = new HashMap<Pair<SendMessageType, SendMessageReason>, SendCommandFactory>();
    }

    public void addFactory(SendMessageType sendMessageType, SendMessageReason reason, SendCommandFactory factory) {
        // Registering the same type and reason again replaces the earlier factory.
        Pair<SendMessageType, SendMessageReason> key = new Pair<SendMessageType, SendMessageReason>(sendMessageType, reason);
        mFactories.put(key, factory);
    }

    public SendCommandFactory getFactory(SendMessageType sendMessageType, SendMessageReason reason) {
        // A freshly made Pair works as the lookup key because Pair compares and hashes by both of
        // its members.
        Pair<SendMessageType, SendMessageReason> key = new Pair<SendMessageType, SendMessageReason>(sendMessageType, reason);
        SendCommandFactory factory = mFactories.get(key);
        if (factory != null) {
            return factory;
        }
        // Reached when no factory was added for this exact pair, and also when addFactory stored
        // null for it.
        throw new UnsupportedOperationException("Operation is not supported");
    }

    public interface SendCommandFactory {
        SendMessageCommand createSendCommand(Context context, MailboxContext mailboxContext, SendMessageParams sendMessageParams, CommandCallback2<AttachmentCommandResult.AttachmentProgress> attachmentProgress);
    }
}

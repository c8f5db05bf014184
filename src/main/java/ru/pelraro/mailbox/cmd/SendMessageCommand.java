package ru.pelraro.mailbox.cmd;

/**
 * A command group as the transports and wrappers hand it out, for example the group that uploads
 * attachments and then sends a message.
 */
public class SendMessageCommand extends CommandGroup {
}

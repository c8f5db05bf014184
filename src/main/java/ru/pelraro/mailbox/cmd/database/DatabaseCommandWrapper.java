/*
 * Wraps a DatabaseCommand2 in a SendMessageCommand group with that one command, and sets the
 * group's result from that command's response.
 */
package ru.pelraro.mailbox.cmd.database;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.SendMessageCommand;

/**
 * Runs one database command as a group, so a screen can submit it like any other group; the
 * group's result is the database response.
 */
public class DatabaseCommandWrapper extends SendMessageCommand {

    private final DatabaseCommand2<?, ?, ?> mCommand;

    private DatabaseCommandWrapper(DatabaseCommand2<?, ?, ?> command) {
        mCommand = command;
        addCommand(command);
    }

    public static SendMessageCommand wrap(DatabaseCommand2<?, ?, ?> command) {
        return new DatabaseCommandWrapper(command);
    }

    /**
     * Gives the wrapped command's concrete class, not the wrapper's.
     */
    public Class<?> getCommandClass() {
        return mCommand.getClass();
    }

    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
        R result = super.onExecuteCommand(command, context);
        // Only the wrapped command, matched by identity, sets the group's result; the result is
        // still returned for every command.
        if (command == mCommand) {
            setResult(result);
        }
        return result;
    }
}

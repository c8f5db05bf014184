/*
 * Lets completion handlers read a command's authorization outcome separately from the result the
 * command returns.
 */
package ru.pelraro.mailbox.content.impl;

import ru.pelraro.mailbox.cmd.server.CommandStatus;

/**
 * A command that tells how its requests fared with authorization (NO_AUTH, BAD_SESSION,
 * FOLDER_ACCESS_DENIED, SWITCH_TO_IMAP or OK), apart from its own result.
 */
public interface AuthorizationAwareCommand {

    CommandStatus<?> getAuthorizationStatus();
}

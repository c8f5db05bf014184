package ru.pelraro.util;

import ru.pelraro.mailbox.cmd.Command;

/**
 * Helper class to resolve the classname of the result of the execution of a command.
 * <p/>
 * This is a convenience wrapper on top of a simple call to Command.getResult()
 *
 */
public class ResultNameResolver {

    public String getResultClassName(final Command<?, ?> command) {
        // Calls getResult() twice, so a result that changes between the calls is read again; a
        // null result yields "Undefined" rather than a class name.
        return command.getResult() != null ? command.getResult().getClass().getSimpleName() : "Undefined";
    }

    /**
     * Check if it is possible to resolve the result type with current implementation
     *
     * @return true if supported, false if not
     */
    public boolean isSupported() {
        // Always reports unsupported, so callers should not rely on getResultClassName.
        return false;
    }
}

/*
 * Holds the three priority levels, and Parser maps the server's integer onto them.
 */
package ru.pelraro.mailbox.content;

/**
 * Importance of a message or thread; stored by name.
 */
public enum MailPriority {
    HIGH,
    NORMAL,
    LOW;

    /**
     * Reads the server's numeric priority: 1 is high, 5 is low, anything else is normal.
     */
    public static class Parser {
        private static final int SERVER_HIGH = 1;
        private static final int SERVER_LOW = 5;

        /**
         * Example: 1 gives HIGH and 5 gives LOW, while 3, 0 or any negative value gives NORMAL.
         */
        public MailPriority parsePriority(int value) {
            switch (value) {
                case SERVER_HIGH:
                    return HIGH;
                case SERVER_LOW:
                    return LOW;
                default:
                    return NORMAL;
            }
        }
    }
}

/*
 * Groups the mail-specific error statuses as nested CommandStatus.ERROR subclasses, so callers can
 * tell them apart by class. Most carry their data directly. SimpleErrorStatus instead carries a
 * factory enum. The enum's string id can be stored, turned back into the factory with get, and
 * then into a status with create.
 */
package ru.pelraro.mailbox.cmd.server;

/**
 * Failure statuses specific to mail operations.
 */
public final class MailCommandStatus {

    /**
     * No instances are made; the class only holds the nested types.
     */
    private MailCommandStatus() {
    }

    /**
     * The requested folder is gone on the server; the data is the folder id.
     */
    public static class ERROR_FOLDER_NOT_EXIST extends CommandStatus.ERROR<Long> {
        public ERROR_FOLDER_NOT_EXIST(long folderId) {
            super(folderId, null);
        }
    }

    /**
     * The server refused a recipient of the message; the data is the address.
     */
    public static class ERROR_INVALID_RECIPIENT extends CommandStatus.ERROR<String> {
        public ERROR_INVALID_RECIPIENT(String recipient) {
            super(recipient, null);
        }
    }

    /**
     * The server has not finished activating IMAP access for the account; the caller retries later.
     */
    public static class IMAP_ACTIVATION_NOT_READY<T> extends CommandStatus.ERROR<T> {
    }

    /**
     * The account can only be served over IMAP.
     */
    public static class SWITCH_TO_IMAP<T> extends CommandStatus.ERROR<T> {
    }

    /**
     * An error the server names by a code; its id is stored with an unsent message so the
     * editor can tell it again.
     */
    public static class SimpleErrorStatus<T> extends CommandStatus.ERROR<T> {
        private final SimpleErrorStatusFactory mFactory;

        /**
         * Package-private, so code outside this package obtains one through
         * SimpleErrorStatusFactory.create.
         */
        SimpleErrorStatus(SimpleErrorStatusFactory factory) {
            mFactory = factory;
        }

        public SimpleErrorStatusFactory getFactory() {
            return mFactory;
        }
    }

    public enum SimpleErrorStatusFactory {
        /**
         * This string is the id that get matches, so changing it stops stored ids from being
         * found.
         */
        INVALID_SEND_DATE("invalid_send_date");

        private final String mId;

        SimpleErrorStatusFactory(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }

        public <T> SimpleErrorStatus<T> create() {
            return new SimpleErrorStatus<>(this);
        }

        /**
         * Returns null for an unknown or null id.
         */
        public static SimpleErrorStatusFactory get(String id) {
            for (SimpleErrorStatusFactory factory : values()) {
                // equals is called on the constant's id, so a null argument matches nothing
                // instead of throwing.
                if (factory.mId.equals(id)) {
                    return factory;
                }
            }
            return null;
        }
    }
}

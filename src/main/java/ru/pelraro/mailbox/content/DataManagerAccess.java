/*
 * An access check that fails with DataManagerNotReadyException while the data manager reports
 * itself uninitialized. The exception carries that manager, so the code that catches it can wait
 * for initialization on the same instance.
 */
package ru.pelraro.mailbox.content;

/**
 * Denies access until the data manager has finished its initialization.
 */
public class DataManagerAccess extends ContextualAccess {

    private final DataManager mDataManager;

    public DataManagerAccess(MailboxContext mailboxContext, DataManager dataManager) {
        super(mailboxContext);
        mDataManager = dataManager;
    }

    /**
     * Reads isInitialized on every call and keeps no state of its own, so one instance can be
     * checked again once initialization is done.
     */
    @Override
    public void checkAccess() throws DataManagerNotReadyException {
        if (!mDataManager.isInitialized()) {
            throw new DataManagerNotReadyException(mDataManager);
        }
    }

    public static class DataManagerNotReadyException extends AccessibilityException {
        private static final long serialVersionUID = -8075419920655613544L;
        /**
         * Transient, so the manager is not written with the exception; after deserialization
         * getDataManager returns null.
         */
        private final transient DataManager mDataManager;

        public DataManagerNotReadyException(DataManager dataManager) {
            super("data manager is not initialized");
            mDataManager = dataManager;
        }

        public DataManager getDataManager() {
            return mDataManager;
        }
    }
}

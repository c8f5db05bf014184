/*
 * Result type of every command: a base that holds optional data, with OK and ERROR branches that
 * callers test with instanceof. NOT_MODIFIED is an OK, so success checks accept it. NO_AUTH,
 * BAD_SESSION, AUTH_CANCELLED, ERROR_INVALID_LOGIN and FOLDER_ACCESS_DENIED are ERRORs, so failure
 * checks catch them. CANCELLED is neither.
 */
package ru.pelraro.mailbox.cmd.server;

/**
 * Outcome of a command: OK with optional data, or one of the failure kinds the callers tell apart.
 */
public abstract class CommandStatus<T> {

    private final T mData;

    protected CommandStatus() {
        this(null);
    }

    protected CommandStatus(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }

    @Override
    public String toString() {
        // Prints, for example, OK{42} or ERROR{null}; only the data is shown, not an ERROR's
        // throwable.
        return getClass().getSimpleName() + "{" + mData + "}";
    }

    public static class OK<T> extends CommandStatus<T> {
        public OK() {
        }

        public OK(T data) {
            super(data);
        }
    }

    /**
     * The server answered that nothing changed since the last request.
     */
    public static class NOT_MODIFIED<T> extends OK<T> {
        public NOT_MODIFIED() {
        }

        public NOT_MODIFIED(T data) {
            super(data);
        }
    }

    public static class ERROR<T> extends CommandStatus<T> {
        /**
         * Null for the subclasses that describe the failure by their type or data alone.
         */
        private final Throwable mError;

        public ERROR() {
            this((Throwable) null);
        }

        public ERROR(Throwable error) {
            mError = error;
        }

        protected ERROR(T data, Throwable error) {
            super(data);
            mError = error;
        }

        public Throwable getError() {
            return mError;
        }
    }

    public static class CANCELLED<T> extends CommandStatus<T> {
    }

    /**
     * The session is missing: the account has to sign in again.
     */
    public static class NO_AUTH<T> extends ERROR<T> {
        /**
         * NO_AUTH and BAD_SESSION both carry the login that has to sign in again;
         * BaseServerCommand gives NO_AUTH when no token was found before sending, and BAD_SESSION
         * after the server refused the token.
         */
        private final AuthData mAuthData;

        public NO_AUTH(AuthData authData) {
            mAuthData = authData;
        }

        public AuthData getAuthData() {
            return mAuthData;
        }
    }

    /**
     * The server rejected the session the request carried.
     */
    public static class BAD_SESSION<T> extends ERROR<T> {
        private final AuthData mAuthData;

        public BAD_SESSION(AuthData authData) {
            mAuthData = authData;
        }

        public AuthData getAuthData() {
            return mAuthData;
        }
    }

    public static class AUTH_CANCELLED<T> extends ERROR<T> {
    }

    public static class ERROR_INVALID_LOGIN<T> extends ERROR<T> {
    }

    /**
     * The folder is protected by a password; the data is the folder id.
     */
    public static class FOLDER_ACCESS_DENIED extends ERROR<Long> {
        public FOLDER_ACCESS_DENIED(Long folderId) {
            // The folder id is kept as the status data, with no throwable.
            super(folderId, null);
        }
    }
}

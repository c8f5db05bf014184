/*
 * Holds a ServerHost's three switches as plain values, either copied from the annotation or given
 * directly.
 */
package ru.pelraro.mailbox.cmd.server;

/**
 * The run-time form of a {@link ServerHost}'s switches.
 */
public class RequestOptions {

    private final boolean mUseSession;
    private final boolean mUseAuth;
    private final boolean mUseAccountDomain;

    public RequestOptions(boolean useSession, boolean useAuth, boolean useAccountDomain) {
        mUseSession = useSession;
        mUseAuth = useAuth;
        mUseAccountDomain = useAccountDomain;
    }

    /**
     * Reads each switch from the annotation once, so later checks do not need the annotation.
     */
    public RequestOptions(ServerHost host) {
        this(host.useSession(), host.useAuth(), host.useAccountDomain());
    }

    public boolean useSession() {
        return mUseSession;
    }

    public boolean useAuth() {
        return mUseAuth;
    }

    public boolean useAccountDomain() {
        return mUseAccountDomain;
    }
}

/*
 * Immutable description of one mail server connection: protocol, host, port, SSL and STARTTLS
 * flags, and auth mechanism. Instances are made through the nested Builder, whose values the
 * constructor copies, so later builder changes do not reach objects already built. Equality and
 * hashing cover every field, and the string fields may be null.
 */
package ru.pelraro.mailbox.content;

public class ImapServerInfo {

    /**
     * Exact values that ImapPersistProviderInfo compares against when it checks for imap or smtp
     * entries.
     */
    public static final String IMAP_TYPE = "imap";
    public static final String SMTP_TYPE = "smtp";

    private final String mProtocol;
    private final String mHost;
    private final int mPort;
    /**
     * The two flags are independent; nothing here stops both being true.
     */
    private final boolean mUsingSsl;
    private final boolean mUsingStarttls;
    private final String mAuthMechanism;

    /**
     * Protected, so outside code must create instances through Builder or a subclass.
     */
    protected ImapServerInfo(Builder builder){
        mProtocol = builder.mProtocol;
        mHost = builder.mHost;
        mPort = builder.mPort;
        mUsingSsl = builder.mUsingSsl;
        mUsingStarttls = builder.mUsingStarttls;
        mAuthMechanism = builder.mAuthMechanism;
    }

    public String getProtocol() {
        return mProtocol;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    public boolean isUsingSsl() {
        return mUsingSsl;
    }

    public boolean isUsingStarttls() {
        return mUsingStarttls;
    }

    public String getAuthMechanism() {
        return mAuthMechanism;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImapServerInfo that = (ImapServerInfo) o;

        if (mPort != that.mPort) return false;
        if (mUsingSsl != that.mUsingSsl) return false;
        if (mUsingStarttls != that.mUsingStarttls) return false;
        if (mProtocol != null ? !mProtocol.equals(that.mProtocol) : that.mProtocol != null)
            return false;
        if (mHost != null ? !mHost.equals(that.mHost) : that.mHost != null) return false;
        return !(mAuthMechanism != null ? !mAuthMechanism.equals(that.mAuthMechanism) : that.mAuthMechanism != null);

    }

    @Override
    public int hashCode() {
        int result = mProtocol != null ? mProtocol.hashCode() : 0;
        result = 31 * result + (mHost != null ? mHost.hashCode() : 0);
        result = 31 * result + mPort;
        result = 31 * result + (mUsingSsl ? 1 : 0);
        result = 31 * result + (mUsingStarttls ? 1 : 0);
        result = 31 * result + (mAuthMechanism != null ? mAuthMechanism.hashCode() : 0);
        return result;
    }

    /**
     * Mutable builder. Unset fields keep their defaults: null strings, port 0 and both flags
     * false. Each setter returns the builder for chaining, and every build call takes a new
     * snapshot, so one builder can produce several instances.
     */
    public static class Builder {

        private String mProtocol;
        private String mHost;
        private int mPort;
        private boolean mUsingSsl;
        private boolean mUsingStarttls;
        private String mAuthMechanism;

        public Builder setProtocol(String protocol) {
            mProtocol = protocol;
            return this;
        }

        public Builder setHost(String host) {
            mHost = host;
            return this;
        }

        public Builder setPort(int port) {
            mPort = port;
            return this;
        }

        public Builder setUsingSsl(boolean usingSsl) {
            mUsingSsl = usingSsl;
            return this;
        }

        public Builder setUsingStarttls(boolean usingStarttls) {
            mUsingStarttls = usingStarttls;
            return this;
        }

        public Builder setAuthMechanism(String authMechanism) {
            mAuthMechanism = authMechanism;
            return this;
        }

        public ImapServerInfo build(){
            return new ImapServerInfo(this);
        }
    }
}

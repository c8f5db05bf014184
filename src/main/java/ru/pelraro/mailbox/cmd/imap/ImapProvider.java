/*
 * Immutable host, port and SSL flag describing one IMAP server, and Serializable so it can be
 * passed or stored whole.
 */
package ru.pelraro.mailbox.cmd.imap;

import java.io.Serializable;

/**
 * The IMAP server that serves the mail of a domain.
 */
public class ImapProvider implements Serializable {
    private static final long serialVersionUID = 8127755049352218061L;

    private final String mHost;
    private final int mPort;
    private final boolean mSsl;

    public ImapProvider(String host, int port, boolean ssl) {
        mHost = host;
        mPort = port;
        mSsl = ssl;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    public boolean isSsl() {
        return mSsl;
    }

    @Override
    public String toString() {
        // For example, host "imap.example.com", port 993 and ssl true give
        // "ImapProvider{imap.example.com:993, ssl}". With ssl false the ", ssl" part is left out.
        return "ImapProvider{" + mHost + ':' + mPort + (mSsl ? ", ssl" : "") + '}';
    }
}

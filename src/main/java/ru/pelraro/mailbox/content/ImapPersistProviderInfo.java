/*
 * Collects what is known about one mail provider: its name, server entries, folder names and
 * domain patterns, plus force-logout and testing flags fixed at construction. Entries are appended
 * through the add methods. The getters return the same collections the object holds, so changes
 * made through them change this object. Helper scans report whether any imap or smtp server entry
 * exists, and equality covers every field.
 */
package ru.pelraro.mailbox.content;

import java.util.ArrayList;
import java.util.Collection;

public class ImapPersistProviderInfo {

    /**
     * ArrayLists keep insertion order and allow duplicates, and equals compares them element by
     * element in order.
     */
    private final Collection<ImapServerInfo> mImapServerInfos = new ArrayList<>();
    private final Collection<ImapFolderName> mImapFolderNames = new ArrayList<>();
    private final Collection<ImapDomainMatchInfo> mImapDomainMatchInfos = new ArrayList<>();
    private final boolean mIsForceLogout;
    private final boolean mIsForTesting;
    /**
     * Only mutable scalar field; it is set after construction.
     */
    private String mProviderName;

    public ImapPersistProviderInfo(boolean isForceLogout, boolean isForTesting) {
        mIsForceLogout = isForceLogout;
        mIsForTesting = isForTesting;
    }

    public String getProviderName() {
        return mProviderName;
    }

    public void setProviderName(String providerName) {
        mProviderName = providerName;
    }

    public void addServerInfo(ImapServerInfo serverInfo) {
        mImapServerInfos.add(serverInfo);
    }

    public void addImapFolderName(ImapFolderName imapFolderName) {
        mImapFolderNames.add(imapFolderName);
    }

    public void addImapDomainMatchInfo(ImapDomainMatchInfo imapDomainMatchInfo) {
        mImapDomainMatchInfos.add(imapDomainMatchInfo);
    }

    public Collection<ImapServerInfo> getServerInfos() {
        return mImapServerInfos;
    }

    public Collection<ImapFolderName> getImapFolderNames() {
        return mImapFolderNames;
    }

    public Collection<ImapDomainMatchInfo> getImapDomainMatchInfos() {
        return mImapDomainMatchInfos;
    }

    public boolean getIsForceLogout(){
        return mIsForceLogout;
    }

    public boolean getIsForTesting() {
        return mIsForTesting;
    }

    /**
     * True once any entry's protocol equals "imap" exactly, case included. The null check skips
     * entries with no protocol.
     */
    public boolean containsImapServerInfo(){
        for (ImapServerInfo imapServerInfo : mImapServerInfos) {
            if(imapServerInfo.getProtocol() != null && imapServerInfo.getProtocol().equals(ImapServerInfo.IMAP_TYPE))
                return true;
        }
        return false;
    }

    /**
     * Same scan for "smtp"; an empty list gives false.
     */
    public boolean containsSmtpServerInfo(){
        for (ImapServerInfo imapServerInfo : mImapServerInfos) {
            if(imapServerInfo.getProtocol() != null && imapServerInfo.getProtocol().equals(ImapServerInfo.SMTP_TYPE))
                return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImapPersistProviderInfo that = (ImapPersistProviderInfo) o;

        // Because lists compare in order, the same entries added in a different order make two
        // infos unequal.
        return !(mProviderName != null ? !mProviderName.equals(that.mProviderName) : that.mProviderName != null) &&
                mIsForceLogout == that.mIsForceLogout &&
                mIsForTesting == that.mIsForTesting &&
                mImapServerInfos.equals(that.mImapServerInfos) &&
                mImapFolderNames.equals(that.mImapFolderNames) &&
                mImapDomainMatchInfos.equals(that.mImapDomainMatchInfos);

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals with the 31 multiplier, so equal infos hash alike.
        int result = mProviderName != null ? mProviderName.hashCode() : 0;
        result = 31 * result + (mIsForceLogout ? 1 : 0);
        result = 31 * result + (mIsForTesting ? 1 : 0);
        result = 31 * result + mImapServerInfos.hashCode();
        result = 31 * result + mImapFolderNames.hashCode();
        result = 31 * result + mImapDomainMatchInfos.hashCode();
        return result;
    }
}

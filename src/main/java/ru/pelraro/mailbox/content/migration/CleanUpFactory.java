/*
 * Registers a cleaner for each schema version through AbstractCleanUpFactory.addEntry. Two of the
 * entries use ContentByAccountCleaner, which reuses AttachCloudCleaner with a different attachment
 * table and the account column as the foreign key.
 */
package ru.pelraro.mailbox.content.migration;

import android.support.annotation.NonNull;

/**
 * The cleaners of the mailbox schema: attachment links from version 48, cloud attachments from
 * 52, and from 101 (the first version whose code names it) the attachment table `mails_attachments`.
 * From 55 on (From54To55Fixed) a message content has its own row id and is unique by account and
 * `_id`, so it is matched to the kept messages by account instead of by row id.
 */
public class CleanUpFactory extends AbstractCleanUpFactory {

    static final int CONTENT_BY_ACCOUNT_VERSION = 55;

    static final int MAILS_ATTACHMENTS_VERSION = 101;

    public CleanUpFactory() {
        addEntry(AttachLinksCleaner.SCHEME_VERSION, new AttachLinksCleaner());
        addEntry(AttachCloudCleaner.SCHEME_VERSION, new AttachCloudCleaner());
        // The table name for versions from 55 is passed exactly as it stands, and it differs from
        // the name used from 101.
        addEntry(CONTENT_BY_ACCOUNT_VERSION, new ContentByAccountCleaner("mais_attachments"));
        addEntry(MAILS_ATTACHMENTS_VERSION, new ContentByAccountCleaner("mails_attachments"));
    }

    /**
     * Differs from AttachCloudCleaner only in the table it cleans and the column it matches on.
     */
    private static class ContentByAccountCleaner extends AttachCloudCleaner {
        private final String mAttachTableName;

        ContentByAccountCleaner(String attachTableName) {
            mAttachTableName = attachTableName;
        }

        @NonNull
        @Override
        protected String getAttachTableName() {
            return mAttachTableName;
        }

        @Override
        protected String getForeignKeyColumn() {
            return "account";
        }
    }
}

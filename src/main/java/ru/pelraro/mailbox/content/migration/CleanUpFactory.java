package ru.pelraro.mailbox.content.migration;

import android.support.annotation.NonNull;

/**
 * The cleaners of the mailbox schema: attachment links from version 48, cloud attachments from
 * 52, and from 101 (the first version whose code names it) the attachment table `mails_attachments`.
 */
public class CleanUpFactory extends AbstractCleanUpFactory {

    static final int MAILS_ATTACHMENTS_VERSION = 101;

    public CleanUpFactory() {
        addEntry(AttachLinksCleaner.SCHEME_VERSION, new AttachLinksCleaner());
        addEntry(AttachCloudCleaner.SCHEME_VERSION, new AttachCloudCleaner());
        addEntry(MAILS_ATTACHMENTS_VERSION, new AttachCloudCleaner() {
            @NonNull
            @Override
            protected String getAttachTableName() {
                return "mails_attachments";
            }
        });
    }
}

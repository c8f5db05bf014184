/*
 * A Serializable value that is built once through its Builder. The builder's defaults are an empty
 * sender list, folder id 0, no mark-as-read and an empty array of folders to apply to.
 */
package ru.pelraro.fragments.mailbox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a mail filter does: mails from these senders go to a folder, optionally marked read, and
 * optionally the rule is also applied to the mails already in the given folders.
 */
public class FilterParameters implements Serializable {

    private static final long serialVersionUID = 6093725946271590135L;

    private final List<String> mFroms;
    private final long mFolderId;
    private final boolean mMarkAsRead;
    private final Long[] mApplyToFolders;

    private FilterParameters(Builder builder) {
        mFroms = builder.mFroms;
        mFolderId = builder.mFolderId;
        mMarkAsRead = builder.mMarkAsRead;
        // The fields take the builder's list and array references directly, and the getters return
        // those same objects.
        mApplyToFolders = builder.mApplyToFolders;
    }

    public List<String> getFroms() {
        return mFroms;
    }

    public long getFolderId() {
        return mFolderId;
    }

    public boolean isMarkAsRead() {
        return mMarkAsRead;
    }

    public Long[] getApplyToFolders() {
        return mApplyToFolders;
    }

    public static class Builder {
        private List<String> mFroms = new ArrayList<>();
        private long mFolderId;
        private boolean mMarkAsRead;
        private Long[] mApplyToFolders = new Long[0];

        public Builder setFromEmails(List<String> froms) {
            // The senders are copied, so later changes to the caller's list do not reach the built
            // parameters. Passing a null list throws here.
            mFroms = new ArrayList<>(froms);
            return this;
        }

        public Builder setFolderId(long folderId) {
            mFolderId = folderId;
            return this;
        }

        public Builder setMarkAsRead(boolean markAsRead) {
            mMarkAsRead = markAsRead;
            return this;
        }

        public Builder setApplyToFolders(Long[] folders) {
            // The array is stored as given, so a null here replaces the empty default.
            mApplyToFolders = folders;
            return this;
        }

        public FilterParameters build() {
            return new FilterParameters(this);
        }
    }
}

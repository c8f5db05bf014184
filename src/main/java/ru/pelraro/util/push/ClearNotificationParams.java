/*
 * Immutable values copied from a Builder, which requires only the profile id. Message ids, thread
 * id and folder id stay null unless set, and the update flag stays true. The message id array is
 * passed on as the same array object.
 */
package ru.pelraro.util.push;

/**
 * What to clear: a profile's pushes, narrowed to some messages, a thread or a folder.
 */
public class ClearNotificationParams {
    private final String mProfileId;
    private final String[] mMessageIds;
    private final String mThreadId;
    /**
     * A boxed Long, so it can be null when no folder is set.
     */
    private final Long mFolderId;
    private final boolean mUpdateNotifications;

    private ClearNotificationParams(Builder builder) {
        mProfileId = builder.mProfileId;
        mMessageIds = builder.mMessageIds;
        mThreadId = builder.mThreadId;
        mFolderId = builder.mFolderId;
        mUpdateNotifications = builder.mUpdateNotifications;
    }

    public String getProfileId() {
        return mProfileId;
    }

    public String[] getMessageIds() {
        return mMessageIds;
    }

    public String getThreadId() {
        return mThreadId;
    }

    public Long getFolderId() {
        return mFolderId;
    }

    public boolean shouldUpdateNotifications() {
        return mUpdateNotifications;
    }

    public static class Builder {
        private final String mProfileId;
        private String[] mMessageIds;
        private String mThreadId;
        private Long mFolderId;
        /**
         * Defaults to true, so built params ask for a redraw of the notification unless set
         * otherwise.
         */
        private boolean mUpdateNotifications = true;

        public Builder(String profileId) {
            mProfileId = profileId;
        }

        public ClearNotificationParams build() {
            return new ClearNotificationParams(this);
        }
    }
}

/*
 * Immutable snapshot of one message-send progress update: notification context, operation status,
 * queue size, account, notification id, send-params id and unique message id, stamped with the
 * wall-clock time it was created. Instances are built either through the constructor or through
 * the nested builder, and no field changes after construction. SendingMessageSnackBarUpdater
 * stores the latest snapshot, reads its fields to fill the snack bar and its click intents, and
 * compares the creation time with a delay to decide whether a SENT snack bar is still fresh.
 */
package ru.pelraro.mailbox.content;

import ru.pelraro.mailapp.service.sendmessage.NotificationType;
import ru.pelraro.mailapp.service.sendmessage.SendMessageNotificationContext;

public class SendMessageProgressDetachableStatus {

    private final SendMessageNotificationContext mNotificationContext;
    private final NotificationType mCurrentOperationStatus;
    private final int mMessagesQueueSize;
    private final String mMessageAccount;
    private final int mNotificationId;
    private final long mSendParamsId;
    private final String mUniqueMessageId;
    /**
     * Set from System.currentTimeMillis() in the constructor, so it records when this snapshot was
     * made (for a builder, the moment build() ran), not when the underlying operation happened.
     */
    private final long mChangeTime;

    public SendMessageProgressDetachableStatus(SendMessageNotificationContext notificationContext, NotificationType currentOperationStatus,
                                               int messagesQueueSize, String messageAccount, int notificationId, long sendParamsId, String uniqueMessageId) {
        this.mNotificationContext = notificationContext;
        this.mCurrentOperationStatus = currentOperationStatus;
        this.mMessagesQueueSize = messagesQueueSize;
        this.mMessageAccount = messageAccount;
        this.mNotificationId = notificationId;
        this.mSendParamsId = sendParamsId;
        this.mUniqueMessageId = uniqueMessageId;
        // Taken last, after all fields are assigned. Two snapshots built from identical values
        // still differ in this time.
        this.mChangeTime = System.currentTimeMillis();
    }

    public NotificationType getCurrentOperationStatus() {
        return mCurrentOperationStatus;
    }

    public SendMessageNotificationContext getNotificationContext() {
        return mNotificationContext;
    }

    public int getMessagesQueueSize() {
        return mMessagesQueueSize;
    }

    public int getNotificationId() {
        return mNotificationId;
    }

    public String getMessageAccount() {
        return mMessageAccount;
    }

    public long getSendParamsId() {
        return mSendParamsId;
    }

    public String getUniqueMessageId() {
        return mUniqueMessageId;
    }

    public long getChangeTime() {
        return mChangeTime;
    }

    @Override
    public String toString() {
        // Only the notification context and the operation status are printed; ids, account and
        // queue size are left out.
        return "Status{" +
                "mNotificationContext=" + mNotificationContext +
                ", mCurrentOperationStatus=" + mCurrentOperationStatus +
                '}';
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    /**
     * Mutable collector for the constructor arguments. Any field never set keeps its Java default:
     * null for the context, status, account and message id, and 0 for the queue size, notification
     * id and params id.
     */
    public static class Builder {
        private SendMessageNotificationContext mNotificationContext;
        private NotificationType mCurrentOperationStatus;
        private int mMessagesQueueSize;
        private String mMessageAccount;
        private int mNotificationId;
        private long mSendParamsId;
        private String mUniqueMessageId;

        /**
         * Each setter stores the value and returns this builder, so calls can be chained and a
         * later call for the same field overwrites an earlier one.
         */
        public Builder setNotificationContext(SendMessageNotificationContext notificationContext) {
            this.mNotificationContext = notificationContext;
            return this;
        }

        public Builder setCurrentOperationStatus(NotificationType currentOperationStatus) {
            this.mCurrentOperationStatus = currentOperationStatus;
            return this;
        }

        public Builder setMessagesQueueSize(int messagesQueueSize) {
            this.mMessagesQueueSize = messagesQueueSize;
            return this;
        }

        public Builder setMessageAccount(String messageAccount) {
            this.mMessageAccount = messageAccount;
            return this;
        }

        public Builder setNotificationId(int notificationId) {
            this.mNotificationId = notificationId;
            return this;
        }

        public Builder setSendParamsId(long sendParamsId) {
            this.mSendParamsId = sendParamsId;
            return this;
        }

        public Builder setUniqueMessageId(String uniqueMessageId) {
            this.mUniqueMessageId = uniqueMessageId;
            return this;
        }

        /**
         * Can be called more than once. Each call creates a new snapshot from the current builder
         * values with its own change time.
         */
        public SendMessageProgressDetachableStatus build() {
            return new SendMessageProgressDetachableStatus(mNotificationContext, mCurrentOperationStatus, mMessagesQueueSize,
                    mMessageAccount, mNotificationId, mSendParamsId, mUniqueMessageId);
        }
    }

}

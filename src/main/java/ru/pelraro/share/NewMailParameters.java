/*
 * Holds a snapshot of a mail to compose, filled through the Builder and then passed around
 * serialized. The constructor copies the builder's attachment list, so adding to the builder after
 * build does not change an object already built. Fields that were never set stay null, except the
 * send type, which defaults to NEW_MAIL.
 */
package ru.pelraro.share;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.cmd.sendmessage.SendMessageType;

/**
 * What a new mail starts with: account, recipients, subject, text, files to attach, and the
 * message it answers or forwards. A share that could be read only in part keeps the error.
 */
public class NewMailParameters implements Serializable {

    /**
     * Changing this value makes instances serialized before the change unreadable.
     */
    private static final long serialVersionUID = -2619874566512359521L;

    private final String mAccount;
    private final String mTo;
    private final String mCc;
    private final String mBcc;
    private final String mSubject;
    private final String mBody;
    /**
     * Declared as ArrayList, a Serializable type, so the whole object can be serialized.
     */
    private final ArrayList<String> mAttachments;
    private final String mSourceMessageId;
    private final SendMessageType mSendMessageType;
    /**
     * Non-null when the share could be read only in part; the other fields then hold what was read
     * before the failure.
     */
    private final Exception mParsingException;

    private NewMailParameters(Builder builder) {
        mAccount = builder.mAccount;
        mTo = builder.mTo;
        mCc = builder.mCc;
        mBcc = builder.mBcc;
        mSubject = builder.mSubject;
        mBody = builder.mBody;
        // Copied, so later addAttachment calls on the same builder do not reach this object.
        mAttachments = new ArrayList<>(builder.mAttachments);
        mSourceMessageId = builder.mSourceMessageId;
        mSendMessageType = builder.mSendMessageType;
        mParsingException = builder.mParsingException;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getTo() {
        return mTo;
    }

    public String getCc() {
        return mCc;
    }

    public String getBcc() {
        return mBcc;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getBody() {
        return mBody;
    }

    /**
     * Content or file URIs of the files to attach.
     */
    public List<String> getAttachments() {
        // Returns the internal list itself, not a copy.
        return mAttachments;
    }

    public String getSourceMessageId() {
        return mSourceMessageId;
    }

    public SendMessageType getSendMessageType() {
        return mSendMessageType;
    }

    public Exception getParsingException() {
        return mParsingException;
    }

    /**
     * Every setter overwrites the previous value, so the last call wins. ShareParser relies on
     * this to let the intent extras replace the values from a mailto link.
     */
    public static class Builder {
        private String mAccount;
        private String mTo;
        private String mCc;
        private String mBcc;
        private String mSubject;
        private String mBody;
        /**
         * Attachments only accumulate; nothing removes one.
         */
        private final List<String> mAttachments = new ArrayList<>();
        private String mSourceMessageId;
        /**
         * Used when setSendMessageType is never called.
         */
        private SendMessageType mSendMessageType = SendMessageType.NEW_MAIL;
        private Exception mParsingException;

        public Builder setAccount(String account) {
            mAccount = account;
            return this;
        }

        public Builder setTo(String to) {
            mTo = to;
            return this;
        }

        public Builder setCc(String cc) {
            mCc = cc;
            return this;
        }

        public Builder setBcc(String bcc) {
            mBcc = bcc;
            return this;
        }

        public Builder setSubject(String subject) {
            mSubject = subject;
            return this;
        }

        public Builder setBody(String body) {
            mBody = body;
            return this;
        }

        public Builder addAttachment(String uri) {
            mAttachments.add(uri);
            return this;
        }

        public Builder setSourceMessageId(String sourceMessageId) {
            mSourceMessageId = sourceMessageId;
            return this;
        }

        public Builder setSendMessageType(SendMessageType type) {
            mSendMessageType = type;
            return this;
        }

        public Builder setParsingException(Exception exception) {
            mParsingException = exception;
            return this;
        }

        /**
         * Can be called more than once; each call gives a separate object with its own copy of the
         * attachments.
         */
        public NewMailParameters build() {
            return new NewMailParameters(this);
        }
    }
}

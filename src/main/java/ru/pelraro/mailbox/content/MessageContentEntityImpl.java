/*
 * Immutable value holder for one mail message's headers, bodies and date, read through the
 * MessageContent getters. Instances come from the constructor, from empty() as a blank
 * placeholder, or from from(), which copies the linked-message fields of a SendMessageParams.
 * equals and hashCode cover the same eight fields, so instances behave consistently as map keys or
 * set members.
 */
package ru.pelraro.mailbox.content;

import ru.pelraro.fragments.mailbox.newmail.MessageContent;

public class MessageContentEntityImpl implements MessageContent {

    private final String mFromFull;
    private final String mTo;
    private final String mCC;
    private final String mFrom;
    private final long mFullDate;
    private final String mSubj;
    private final String mBodyHTML;
    private final String mId;
    private final String mBcc;
    private final String mBodyPlain;

    /**
     * Argument order differs from field order: from comes second after fromFull, and the date is
     * last. Callers must pass values positionally, as from() does.
     */
    public MessageContentEntityImpl(String fromFull, String from, String to, String cc, String bcc,
                                    String subj, String id, String bodyHTML, String bodyPlain,
                                    long fullDate) {
        mFromFull = fromFull;
        mFrom = from;
        mTo = to;
        mCC = cc;
        mBcc = bcc;
        mBodyPlain = bodyPlain;
        mFullDate = fullDate;
        mSubj = subj;
        mId = id;
        this.mBodyHTML = bodyHTML;
    }

    @Override
    public String getFromFull() {
        return mFromFull;
    }

    @Override
    public String getFrom() {
        return mFrom;
    }

    @Override
    public String getTo() {
        return mTo;
    }

    @Override
    public String getCC() {
        return mCC;
    }

    @Override
    public long getFullDate() {
        return mFullDate;
    }

    @Override
    public String getSubject() {
        return mSubj;
    }

    @Override
    public String getBodyHTML() {
        return mBodyHTML;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getBcc() {
        return mBcc;
    }

    @Override
    public String getBodyPlain() {
        return mBodyPlain;
    }

    /**
     * Compares date, fromFull, to, cc, subject, id and both bodies. mFrom and mBcc take no part,
     * so two messages that differ only in those fields are equal. The instanceof check lets a
     * subclass instance compare equal to a base instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MessageContentEntityImpl)) return false;

        MessageContentEntityImpl that = (MessageContentEntityImpl) o;

        if (mFullDate != that.mFullDate) return false;
        if (mFromFull != null ? !mFromFull.equals(that.mFromFull) : that.mFromFull != null)
            return false;
        if (mTo != null ? !mTo.equals(that.mTo) : that.mTo != null) return false;
        if (mCC != null ? !mCC.equals(that.mCC) : that.mCC != null) return false;
        if (mSubj != null ? !mSubj.equals(that.mSubj) : that.mSubj != null) return false;
        if (mId != null ? !mId.equals(that.mId) : that.mId != null) return false;
        if (mBodyPlain != null ? !mBodyPlain.equals(that.mBodyPlain) : that.mBodyPlain != null)
            return false;
        return mBodyHTML != null ? mBodyHTML.equals(that.mBodyHTML) : that.mBodyHTML == null;

    }

    /**
     * Mixes exactly the fields that equals compares, so equal objects get equal hashes. The long
     * date is folded to an int by XOR-ing its high and low 32 bits.
     */
    @Override
    public int hashCode() {
        int result = mFromFull != null ? mFromFull.hashCode() : 0;
        result = 31 * result + (mTo != null ? mTo.hashCode() : 0);
        result = 31 * result + (mCC != null ? mCC.hashCode() : 0);
        result = 31 * result + (int) (mFullDate ^ (mFullDate >>> 32));
        result = 31 * result + (mSubj != null ? mSubj.hashCode() : 0);
        result = 31 * result + (mId != null ? mId.hashCode() : 0);
        result = 31 * result + (mBodyPlain != null ? mBodyPlain.hashCode() : 0);
        result = 31 * result + (mBodyHTML != null ? mBodyHTML.hashCode() : 0);
        return result;
    }

    /**
     * Prints only sender, recipients, copy list, date and subject; the bodies, id, from and bcc
     * are left out of the string.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MessageContentEntityImpl{");
        sb.append("mFromFull='").append(mFromFull).append('\'');
        sb.append(", mTo='").append(mTo).append('\'');
        sb.append(", mCC='").append(mCC).append('\'');
        sb.append(", mFullDate=").append(mFullDate);
        sb.append(", mSubj='").append(mSubj).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Every string is null and the date is 0, so getters on the result return null and two empty()
     * results are equal.
     */
    public static MessageContentEntityImpl empty() {
        return new MessageContentEntityImpl(null, null, null, null, null, null, null, null,
                null, 0);
    }

    /**
     * Maps the send parameters' linked-message fields positionally. The id comes from
     * getSendingModeMessageId and the plain body from getLinkedHtmlBodyPlain.
     */
    public static MessageContent from(SendMessageParams p) {
        return new MessageContentEntityImpl(p.getLinkedFromFull(), p.getLinkedFrom(), p.getLinkedTo(),
                p.getLinkedCc(), p.getLinkedBcc(), p.getLinkedSubject(), p.getSendingModeMessageId(),
                p.getLinkedHtmlBody(), p.getLinkedHtmlBodyPlain(), p.getLinkedDate());
    }

}

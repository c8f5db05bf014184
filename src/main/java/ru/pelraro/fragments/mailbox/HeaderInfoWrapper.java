/*
 * Wraps another mail header info and forwards every getter and setter to it, so a subclass can
 * override single fields while the rest pass through unchanged. The setters setFlagged and
 * setIsNew change the wrapped object's state. For parceling, only the wrapped object is written,
 * and the parcel constructor reads it back with the HeaderInfo class loader. getWrapped gives
 * direct access to the inner instance.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import ru.pelraro.mailbox.content.MailItemTransactionCategory;

public class HeaderInfoWrapper<T extends Parcelable> extends MailViewFragment.HeaderInfo<T> {

    private static final long serialVersionUID = 9167858362537254519L;
    /**
     * The inner header; it is the only state this wrapper holds and the only thing written to a
     * parcel.
     */
    private final MailViewFragment.HeaderInfo<T> mWrapped;

    public HeaderInfoWrapper(MailViewFragment.HeaderInfo<T> wrapped) {
        mWrapped = wrapped;
    }

    @Override
    public String getMailMessageId() {
        return mWrapped.getMailMessageId();
    }

    @Override
    public String getSubject() {
        return mWrapped.getSubject();
    }

    @Override
    public String getFrom() {
        return mWrapped.getFrom();
    }

    @Override
    public String getTo() {
        return mWrapped.getTo();
    }

    @Override
    public String getCc() {
        return mWrapped.getCc();
    }

    @Override
    public String getDate(Context context) {
        return mWrapped.getDate(context);
    }

    @Override
    public MailItemTransactionCategory getMailCategory() {
        return mWrapped.getMailCategory();
    }

    @Override
    public Date getDate() {
        return mWrapped.getDate();
    }

    @Override
    public boolean hasAttachments() {
        return mWrapped.hasAttachments();
    }

    @Override
    public boolean isFlagged() {
        return mWrapped.isFlagged();
    }

    @Override
    public void setFlagged(boolean value) {
        mWrapped.setFlagged(value);
    }

    @Override
    public boolean isNew() {
        return mWrapped.isNew();
    }

    @Override
    public void setIsNew(boolean value) {
        mWrapped.setIsNew(value);
    }

    @Override
    public long getFolderId() {
        return mWrapped.getFolderId();
    }

    @Override
    public String getAccountName() {
        return mWrapped.getAccountName();
    }

    @Override
    public String getThreadId() {
        return mWrapped.getThreadId();
    }

    @Override
    public long getSendDate() {
        return mWrapped.getSendDate();
    }

    public MailViewFragment.HeaderInfo<T> getWrapped() {
        return mWrapped;
    }

    protected HeaderInfoWrapper(Parcel in) {
        // Rebuilds the inner object with the HeaderInfo class loader; this must read exactly what
        // writeToParcel writes, which is one parcelable and nothing else.
        mWrapped = in.readParcelable(MailViewFragment.HeaderInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are passed on so the inner object is written in the same context as the
        // wrapper.
        dest.writeParcelable(mWrapped, flags);
    }

    /**
     * The creator is declared with a wildcard type, so an unparceled object comes back as
     * HeaderInfoWrapper<? extends Parcelable> and callers must cast to a concrete type.
     */
    public static final Creator<HeaderInfoWrapper<? extends Parcelable>> CREATOR = new Creator<HeaderInfoWrapper<? extends Parcelable>>() {
        @Override
        public HeaderInfoWrapper<? extends Parcelable> createFromParcel(Parcel in) {
            return new HeaderInfoWrapper<>(in);
        }

        @Override
        public HeaderInfoWrapper<? extends Parcelable>[] newArray(int size) {
            // A raw array is created here because Java cannot create an array of a generic type.
            return new HeaderInfoWrapper[size];
        }
    };
}

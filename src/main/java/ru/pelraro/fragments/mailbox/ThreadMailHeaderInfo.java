/*
 * Wraps a message header with the id of the thread it belongs to. The stored id replaces whatever
 * the wrapped header reports as its thread id, and opening the message starts the thread-message
 * reading activity without animation. A Parcel holds the superclass state followed by the thread
 * id string, and the Parcel constructor reads them back in that order.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.my.mail.R;

public class ThreadMailHeaderInfo<T extends Parcelable> extends HeaderInfoWrapper<T> {
    private static final long serialVersionUID = -9066600834444874147L;
    private final String mThreadId;


    public static final Parcelable.Creator<ThreadMailHeaderInfo<? extends Parcelable>> CREATOR = new Parcelable.Creator<ThreadMailHeaderInfo<? extends Parcelable>>() {

        @Override
        public ThreadMailHeaderInfo<? extends Parcelable> createFromParcel(Parcel source) {
            return new ThreadMailHeaderInfo<Parcelable>(source);
        }

        @Override
        public ThreadMailHeaderInfo<? extends Parcelable>[] newArray(int size) {
            return new ThreadMailHeaderInfo[size];
        }
    };

    public ThreadMailHeaderInfo(MailViewFragment.HeaderInfo<T> wrapped, String threadId) {
        super(wrapped);
        mThreadId = threadId;
    }

    protected ThreadMailHeaderInfo(Parcel in) {
        super(in);
        mThreadId = in.readString();
    }

    @Override
    public String getThreadId() {
        // Comes from the constructor or the Parcel, not from the wrapped header.
        return mThreadId;
    }

    @Override
    public Intent getViewActivityIntent(Context context) {
        Intent intent = new Intent(context.getString(R.string.action_read_thread_message));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Only the wrapped header goes into the intent, so the thread id held here is not passed
        // along with it.
        intent.putExtra("extra_mail_header_info", (Parcelable) getWrapped());
        return intent;
    }

    @Override
    public boolean supportMailViewTabletLandscape() {
        // Always allowed, whatever the wrapped header would answer.
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass data to match the read order in the Parcel constructor.
        dest.writeString(mThreadId);
    }
}

/*
 * Ties a mail header to the mailbox search it came from, so that opening the message starts the
 * search-reading activity instead of the normal one. The search and a from-search-activity flag
 * travel in the launch intent beside the inner header. A Parcel stores the superclass state first,
 * then the search, then the flag as one byte, and the Parcel constructor reads them back in that
 * order. The flag starts false and is changed only through setFromSearchActivity after
 * construction.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.my.mail.R;

import ru.pelraro.mailbox.MailboxSearch;

public class SearchHeaderInfo<T extends Parcelable> extends HeaderInfoWrapper<T> {
    private static final long serialVersionUID = -1011097472456450217L;
    private final MailboxSearch mMailboxSearch;
    /**
     * Not final, unlike the search, because it can be set after construction; it is parcelled as a
     * single byte.
     */
    private boolean mFromSearchActivity;

    public static final Parcelable.Creator<SearchHeaderInfo<? extends Parcelable>> CREATOR = new Parcelable.Creator<SearchHeaderInfo<? extends Parcelable>>() {

        @Override
        public SearchHeaderInfo<? extends Parcelable> createFromParcel(Parcel source) {
            return new SearchHeaderInfo<Parcelable>(source);
        }

        @Override
        public SearchHeaderInfo<? extends Parcelable>[] newArray(int size) {
            return new SearchHeaderInfo[size];
        }
    };

    public SearchHeaderInfo(MailViewFragment.HeaderInfo<T> wrapped, MailboxSearch mailboxSearch) {
        super(wrapped);
        mMailboxSearch = mailboxSearch;
    }

    protected SearchHeaderInfo(Parcel in) {
        super(in);
        mMailboxSearch = in.readParcelable(MailboxSearch.class.getClassLoader());
        // Only a byte of exactly 1 restores true, which matches the 1 or 0 that writeToParcel
        // writes.
        mFromSearchActivity = in.readByte() == 1;
    }

    public void setFromSearchActivity(boolean fromSearchActivity) {
        mFromSearchActivity = fromSearchActivity;
    }

    @Override
    public Intent getViewActivityIntent(Context context) {
        Intent intent = new Intent(context.getString(R.string.action_read_search_message));
        intent.putExtra("extra_search", (Parcelable) mMailboxSearch);
        intent.putExtra("extra_from_search_activity", mFromSearchActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The wrapped header goes out rather than this wrapper, so the search context reaches the
        // activity only through the two extras above.
        intent.putExtra("extra_mail_header_info", (Parcelable) getWrapped());
        return intent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mMailboxSearch, flags);
        // Must come after the search so the read order in the Parcel constructor lines up.
        dest.writeByte((byte) (mFromSearchActivity ? 1 : 0));
    }
}

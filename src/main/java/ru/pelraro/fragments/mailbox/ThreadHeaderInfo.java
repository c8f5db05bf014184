/*
 * Shows a whole mail thread as header info by forwarding each header getter to the
 * MailThreadRepresentation it holds. The setters write through to that same item, so flag and
 * unread changes alter the shared representation. Opening it depends on the thread's actual
 * message count. With exactly one message it reads that message directly and allows the
 * tablet-landscape mail view. Otherwise it opens the thread's message list. The Parcel constructor
 * reads a single MailThreadRepresentation and passes it to the superclass constructor.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.my.mail.R;

import java.util.Date;

import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.util.RelativeDateFormatter;

public class ThreadHeaderInfo extends MailViewFragment.HeaderInfo<MailThreadRepresentation> {
    private static final long serialVersionUID = -5885970447514775683L;

    public static final Parcelable.Creator<ThreadHeaderInfo> CREATOR = new Parcelable.Creator<ThreadHeaderInfo>() {

        @Override
        public ThreadHeaderInfo createFromParcel(Parcel source) {
            return new ThreadHeaderInfo(source);
        }

        @Override
        public ThreadHeaderInfo[] newArray(int size) {
            return new ThreadHeaderInfo[size];
        }
    };

    public ThreadHeaderInfo(MailThreadRepresentation item) {
        super(item);
    }

    public ThreadHeaderInfo(Parcel in) {
        // The Parcel is expected to hold the thread representation as its parcelable.
        super(in.<MailThreadRepresentation>readParcelable(MailThreadRepresentation.class.getClassLoader()));
    }

    @Override
    public String getMailMessageId() {
        // A thread has no single message id, so the id of its last message stands in.
        return getItem().getLastMessageId();
    }

    @Override
    public String getSubject() {
        return getItem().getSubject();
    }

    @Override
    public String getFrom() {
        return getItem().getFrom();
    }

    @Override
    public String getTo() {
        return getItem().getTo();
    }

    @Override
    public String getCc() {
        return getItem().getCC();
    }

    @Override
    public String getDate(Context context) {
        // Formats the thread date as a relative date-time string from its millisecond timestamp.
        return RelativeDateFormatter
                .getInstance().formatDateTime(getItem().getDate().getTime(), context);
    }

    @Override
    public MailItemTransactionCategory getMailCategory() {
        return getItem().getTransactionCategory();
    }

    @Override
    public Date getDate() {
        return getItem().getDate();
    }

    @Override
    public boolean hasAttachments() {
        return getItem().hasAttach();
    }

    @Override
    public boolean isFlagged() {
        return getItem().isFlagged();
    }

    @Override
    public void setFlagged(boolean flagged) {
        // Changes the underlying representation itself, not a copy held here.
        getItem().setFlagged(flagged);
    }

    @Override
    public boolean isNew() {
        // "New" for a thread means the item reports unread; setIsNew writes the same unread state.
        return getItem().isUnread();
    }

    @Override
    public void setIsNew(boolean isNew) {
        getItem().setUnread(isNew);
    }

    @Override
    public long getFolderId() {
        return getItem().getFolderId();
    }

    @Override
    public String getAccountName() {
        return getItem().getMailThread().getAccountName();
    }

    @Override
    public boolean isComparableWithMailMessage() {
        // Threads are never treated as comparable with a single mail message.
        return false;
    }

    @Override
    public String getThreadId() {
        return getItem().getMailThread().getId();
    }

    @Override
    public long getSendDate() {
        // No send date is tracked for a thread, so it reports 0.
        return 0;
    }

    @Override
    public Intent getViewActivityIntent(Context context) {
        // For example, a count of 1 opens the first-message reader, while counts of 0 or 3 both
        // open the thread list.
        return hasOnlyOneMessage() ? getReadThreadActivityIntent(context) : getThreadMessagesActivityIntent(context);
    }

    @Override
    public boolean supportMailViewTabletLandscape() {
        // Matches getViewActivityIntent, so the landscape view is offered only when a single
        // message is read directly.
        return hasOnlyOneMessage();
    }

    public boolean hasOnlyOneMessage() {
        // Exact equality, so an empty thread counts as not single.
        return getItem().getMailThread().getActualMessagesCount() == 1;
    }

    @NonNull
    public Intent getThreadMessagesActivityIntent(Context context) {
        final MailThreadRepresentation item = getItem();
        // The thread list activity receives the representation itself, not this header info.
        return new Intent(context.getString(R.string.action_view_thread))
                .putExtra("thread_representation", (Parcelable) item);
    }

    @NonNull
    public Intent getReadThreadActivityIntent(Context context) {
        // This header info is passed whole, so the reader can use the getters above.
        return new Intent(context.getString(R.string.action_read_first_thread_message))
                .putExtra("extra_mail_header_info", (Parcelable) this);
    }

}

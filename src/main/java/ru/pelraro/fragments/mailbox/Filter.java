/*
 * Enum of the list's mail filters, each with a title string. A filter narrows a MailboxSearch and
 * also builds both spinner views that display it.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.MailBoxFolder;

/**
 * Which mails of a folder the list shows.
 */
public enum Filter {
    ALL(R.string.filter_all),
    UNREAD(R.string.filter_unread),
    FLAGGED(R.string.filter_flagged),
    WITH_ATTACHMENTS(R.string.filter_with_attachments);

    private final int mTitleRes;

    Filter(int titleRes) {
        mTitleRes = titleRes;
    }

    public int getTitleRes() {
        return mTitleRes;
    }

    /**
     * Keeps the search of a folder to the mails this filter lets through.
     */
    public void applyTo(MailboxSearch search) {
        // Each flag is TRUE only for its own filter and null for every other, so a switch never
        // leaves an earlier restriction in place. For example, UNREAD gives unread TRUE, flagged
        // null and attachments null, while ALL clears all three.
        search.setUnread(this == UNREAD ? Boolean.TRUE : null);
        search.setFlagged(this == FLAGGED ? Boolean.TRUE : null);
        search.setWithAttachments(this == WITH_ATTACHMENTS ? Boolean.TRUE : null);
    }

    /**
     * The closed spinner: the folder's name over the filter's.
     */
    public View getView(Context context, LayoutInflater inflater, ViewGroup parent, MailBoxFolder folder) {
        View view = inflater.inflate(R.layout.mail_list_filter_item, parent, false);
        ((TextView) view.findViewById(R.id.folder_name)).setText(folder != null ? folder.getName(context) : context.getString(R.string.app_name));
        ((TextView) view.findViewById(R.id.filter_name)).setText(mTitleRes);
        return view;
    }

    /**
     * A row of the open spinner, checked when it is the current filter.
     */
    public View getDropDownView(LayoutInflater inflater, boolean selected, View convertView, ViewGroup parent) {
        // A convertView is reused only when it is a CheckedTextView. Otherwise the platform's
        // single-choice row is inflated.
        CheckedTextView view = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
                : (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        view.setText(mTitleRes);
        view.setChecked(selected);
        return view;
    }
}

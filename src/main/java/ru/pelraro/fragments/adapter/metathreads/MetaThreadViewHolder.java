/*
 * Holds the views of one meta-thread row and fills them from a MetaThread. The row shows the
 * folder name, marked bold and with a dot when unread, and a new-mail counter. It also shows the
 * recent sender domains. The counter's background can be tinted through a MetaThreadTinter or
 * cleared again.
 */
package ru.pelraro.fragments.adapter.metathreads;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.AbstractRepository;
import ru.pelraro.mailbox.content.MetaThread;

class MetaThreadViewHolder {
    @NonNull
    private TextView nameView;
    @NonNull
    private View unreadDot;
    @NonNull
    private TextView newMailsView;
    @NonNull
    private TextView domainsView;

    /**
     * Looks up each view once here so bind only sets values; the layout must contain all four ids.
     */
    MetaThreadViewHolder(@NonNull ViewGroup itemView) {
        nameView = (TextView) itemView.findViewById(R.id.meta_thread_name);
        unreadDot = itemView.findViewById(R.id.unread);
        newMailsView = (TextView) itemView.findViewById(R.id.meta_new_mails);
        domainsView = (TextView) itemView.findViewById(R.id.meta_domains);
    }

    void bind(@NonNull Context context, @NonNull MetaThread thread) {
        nameView.setText(thread.getFolderName());

        if (thread.isUnread()) {
            unreadDot.setVisibility(View.VISIBLE);
            nameView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            unreadDot.setVisibility(View.GONE);
            nameView.setTypeface(Typeface.DEFAULT);
        }

        // The counter appears only when the configuration enables it and the count is positive.
        // For 3 new mails the text is "3 " followed by the plural string chosen for 3.
        if (AbstractRepository.from(context).getConfiguration().isMetaThreadsNewCounterEnabled()
                && thread.getNewEmailsCount() > 0) {
            String newEmails = thread.getNewEmailsCount() +
                    " " + context.getResources().getQuantityString(R.plurals.meta_thread_new,
                    thread.getNewEmailsCount());

            newMailsView.setText(newEmails);
            newMailsView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the counter's space is still kept in the row layout.
            newMailsView.setVisibility(View.INVISIBLE);
        }

        // For domains a.com and b.org the text is "a.com, b.org"; an empty list gives empty text.
        domainsView.setText(TextUtils.join(", ", thread.getLastDomains()));
    }

    /**
     * Tints the counter background with the tinter's background color; the foreground color is not
     * used here.
     */
    void applyTint(@NonNull MetaThreadTinter tinter) {
        tinter.tintBackground(newMailsView.getBackground());
    }

    void clearTint() {
        MetaThreadTinter.clearTint(newMailsView.getBackground());
    }
}

/*
 * A RecyclerView adapter with at most one row: a header for one MailThreadRepresentation. It shows
 * the subject, or a no-subject string when the subject is empty, and a pluralized message count.
 * The row exists only when a representation was given. Its stable id comes from the hash of the
 * thread id, so the header keeps its identity across updates.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.mailbox.content.MailThreadRepresentation;

/**
 * One row above the mails of a thread: its subject and how many mails it holds.
 */
public class ThreadHeaderAdapter extends RecyclerView.Adapter<ThreadHeaderAdapter.HeaderViewHolder> {

    private final Context context;
    private final MailThreadRepresentation representation;

    public ThreadHeaderAdapter(Context context, MailThreadRepresentation representation) {
        this.context = context;
        this.representation = representation;
        // Stable ids need getItemId to return the same value for the same row; here the value
        // comes from the thread id.
        setHasStableIds(true);
    }

    @Override
    public HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.thread_header, parent, false));
    }

    @Override
    public void onBindViewHolder(HeaderViewHolder holder, int position) {
        String subject = representation.getSubject();
        holder.subject.setText(TextUtils.isEmpty(subject) ? context.getString(R.string.no_subject) : subject);
        int count = representation.getMessagesCount();
        // count is passed twice: once to pick the plural form and once as the format argument.
        holder.count.setText(context.getResources().getQuantityString(R.plurals.thread_messages_count, count, count));
    }

    @Override
    public int getItemCount() {
        // A null representation yields no rows, so binding and getItemId are never reached with
        // it.
        return representation != null ? 1 : 0;
    }

    @Override
    public long getItemId(int position) {
        // A thread without an id gets the id 0.
        return representation.getMailThreadId() != null ? representation.getMailThreadId().hashCode() : 0;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder implements PositionListener {
        private final TextView subject;
        private final TextView count;

        HeaderViewHolder(View itemView) {
            super(itemView);
            subject = (TextView) itemView.findViewById(R.id.thread_subject);
            count = (TextView) itemView.findViewById(R.id.thread_messages_count);
        }

        /**
         * Selection and removal notices need no action for a header row.
         */
        @Override
        public void onItemSelected(int adapterPosition) {
        }

        @Override
        public void onItemRemoved(int adapterPosition) {
        }
    }
}

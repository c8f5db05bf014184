/*
 * Inflates a mail row layout, keeps its child views, and on each bind fills them from a message or
 * thread and the row-state flags the adapter passes. Touches go to a GestureDetector that turns
 * taps, long presses and horizontal flings into calls on the adapter set through setAdapter. On
 * every bind where the quick actions panel is open, its buttons get listeners from the adapter's
 * item source, each wrapped so that it also closes the panel. Sender avatars come from the active
 * account's image cache.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.ImageLoaderRepository;
import ru.pelraro.mailbox.MailboxItemSource;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailPriority;
import ru.pelraro.mailbox.content.MailThreadItem;
import ru.pelraro.mailbox.content.ParsedAddress;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.RelativeDateFormatter;

/**
 * One row of a mail list: sender, subject, snippet, date, state icons, the edit-mode check box
 * and the quick actions panel a horizontal swipe opens. A tap opens the item (or selects it in
 * edit mode), a long press selects it.
 */
public class MailItemViewHolder extends RecyclerView.ViewHolder implements ItemHolder<MailItem<?>> {

    private final ImageView avatar;
    private final TextView from;
    private final TextView date;
    private final TextView subject;
    private final TextView snippet;
    private final View unreadMark;
    private final ImageView attachIcon;
    private final ImageView flagIcon;
    private final ImageView statusIcon;
    private final TextView threadCount;
    private final CheckBox checkBox;
    private final View quickActions;
    /**
     * Null until setAdapter runs; every gesture and quick action checks it, so a holder without an
     * adapter shows data but ignores input.
     */
    private BaseMailMessagesAdapter adapter;
    /**
     * Set by bind; gestures act on whatever item the holder shows at the moment of the touch.
     */
    private MailItem<?> item;

    public MailItemViewHolder(ViewGroup parent, int layoutId) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        avatar = (ImageView) itemView.findViewById(R.id.avatar);
        from = (TextView) itemView.findViewById(R.id.from);
        date = (TextView) itemView.findViewById(R.id.date);
        subject = (TextView) itemView.findViewById(R.id.subject);
        snippet = (TextView) itemView.findViewById(R.id.snippet);
        unreadMark = itemView.findViewById(R.id.unread);
        attachIcon = (ImageView) itemView.findViewById(R.id.attach_icon);
        flagIcon = (ImageView) itemView.findViewById(R.id.flag_icon);
        statusIcon = (ImageView) itemView.findViewById(R.id.status_icon);
        threadCount = (TextView) itemView.findViewById(R.id.thread_count);
        checkBox = (CheckBox) itemView.findViewById(R.id.select_checkbox);
        quickActions = itemView.findViewById(R.id.quick_actions);
        // Touch handling is set up once per holder, not once per bind, because the listeners read
        // the adapter and item fields at touch time.
        bindGestures();
    }

    void setAdapter(BaseMailMessagesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public MailItem<?> getItem() {
        return item;
    }

    @SuppressWarnings("unchecked")
    private void bindGestures() {
        final GestureDetector detector = new GestureDetector(itemView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector see the rest of the gesture; returning
                // false here would lose taps, long presses and flings.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (adapter != null && item != null) {
                    adapter.onItemClick(item);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (adapter != null && item != null) {
                    // Any open panel is folded before the selection changes.
                    adapter.closeQuickActions();
                    adapter.toggleSelection(item);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts only when it is at least as fast sideways as vertically; with
                // velocityX -300 and velocityY 1200 it is ignored.
                if (adapter == null || item == null || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                // A leftward fling (negative velocityX, such as -1200 against 300 vertically)
                // opens this item's panel; a rightward one closes it.
                if (velocityX < 0) {
                    adapter.openQuickActions(item);
                } else {
                    adapter.closeQuickActions();
                }
                return true;
            }
        });
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result is returned, so touches it consumes never reach the view's
                // own click handling.
                return detector.onTouchEvent(event);
            }
        });
    }

    public void bind(MailItem<?> item, boolean selected, boolean editMode, boolean current, boolean quickActionsOpen) {
        this.item = item;
        Context context = itemView.getContext();
        boolean unread = isUnread(item);
        ParsedAddress sender = item.getParsedFrom();
        // Prefers the parsed name, then the parsed e-mail, then the raw From, so a sender parsed
        // with only an e-mail shows that address.
        String senderName = sender != null && !TextUtils.isEmpty(sender.getName()) ? sender.getName()
                : sender != null && !TextUtils.isEmpty(sender.getEmail()) ? sender.getEmail() : item.getFrom();
        from.setText(senderName);
        from.setTypeface(unread ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        subject.setText(TextUtils.isEmpty(item.getSubject()) ? context.getString(R.string.no_subject) : item.getSubject());
        subject.setTypeface(unread ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        snippet.setText(item.getSnippet());
        // A missing date sets an empty string rather than leaving the previous row's text in the
        // recycled view.
        date.setText(item.getDate() != null ? RelativeDateFormatter.getInstance().formatRelative(item.getDate().getTime(), context) : "");
        // INVISIBLE keeps the mark's space on read rows, unlike the icons below, which collapse
        // with GONE.
        unreadMark.setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
        attachIcon.setVisibility(item.hasAttach() ? View.VISIBLE : View.GONE);
        flagIcon.setVisibility(isFlagged(item) ? View.VISIBLE : View.GONE);
        bindStatus(item);
        bindThreadCount(item);
        checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        checkBox.setChecked(selected);
        // The activated state marks both selected rows and the item currently open.
        itemView.setActivated(selected || current);
        // The panel never shows in edit mode, even if the adapter still marks it open.
        bindQuickActions(item, quickActionsOpen && !editMode, unread);
        loadAvatar(context, sender);
    }

    private void bindStatus(MailItem<?> item) {
        // Only one icon is shown: high priority wins over replied, and replied over forwarded. The
        // else clears the image, which a recycled holder would otherwise keep.
        if (item.getPriority() == MailPriority.HIGH) {
            statusIcon.setImageResource(R.drawable.ic_priority_high);
        } else if (item.isReplied()) {
            statusIcon.setImageResource(R.drawable.ic_replied);
        } else if (item.isForwarded()) {
            statusIcon.setImageResource(R.drawable.ic_forwarded);
        } else {
            statusIcon.setImageDrawable(null);
        }
    }

    private void bindThreadCount(MailItem<?> item) {
        // Plain messages count as 0, and a thread of one message also hides the counter; the text
        // is set even when the counter is hidden.
        int count = item instanceof MailThreadItem ? ((MailThreadItem<?>) item).getMessagesCount() : 0;
        threadCount.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        threadCount.setText(String.valueOf(count));
    }

    private void bindQuickActions(MailItem<?> item, boolean open, boolean unread) {
        quickActions.setVisibility(open ? View.VISIBLE : View.GONE);
        // Listeners are only wired while the panel is visible; with no adapter the panel still
        // shows, but without them.
        if (!open || adapter == null) {
            return;
        }
        MailboxItemSource source = adapter.getItemSource();
        Comparable<?> id = (Comparable<?>) item.getId();
        itemView.findViewById(R.id.action_mark).setOnClickListener(
                new ClosingListener(source.createMarkListener(unread ? MarkOperation.UNREAD_UNSET : MarkOperation.UNREAD_SET, id)));
        itemView.findViewById(R.id.action_flag).setOnClickListener(new ClosingListener(source.createFlagListener(id)));
        itemView.findViewById(R.id.action_move).setOnClickListener(new ClosingListener(source.createMoveListener(id)));
        itemView.findViewById(R.id.action_delete).setOnClickListener(new ClosingListener(source.createDeleteListener(id)));
        TextView spam = (TextView) itemView.findViewById(R.id.action_spam);
        // Inside the spam folder the button shows the opposite label, but the listener is
        // createSpamListener either way.
        spam.setText(MailBoxFolder.isSpam(item.getFolderId()) ? R.string.action_no_spam : R.string.action_spam);
        spam.setOnClickListener(new ClosingListener(source.createSpamListener(id)));
        itemView.findViewById(R.id.action_archive).setOnClickListener(new ClosingListener(source.createArchiveListener(id)));
    }

    /**
     * The sender's avatar from the account's image cache; the placeholder when there is no sender
     * or the cache has no directory (its name is a hash of the login, which fails while
     * HashUtils has no algorithm).
     */
    private void loadAvatar(Context context, ParsedAddress sender) {
        String login = CommonDataManager.from(context).getActiveLogin();
        if (login != null && sender != null && !TextUtils.isEmpty(sender.getEmail())) {
            try {
                ImageLoaderRepository.from(context).getCache(login)
                        .loadAvatarWithTarget(avatar, sender.getEmail(), sender.getName(), context, null);
                // A successful request returns before the placeholder; only
                // IllegalArgumentException falls through to it, and other exceptions propagate.
                return;
            } catch (IllegalArgumentException e) {
                // no account image directory
            }
        }
        avatar.setImageResource(R.drawable.avatar);
    }

    private static boolean isUnread(MailItem<?> item) {
        // Items that are neither a message nor a thread count as read.
        return item instanceof MailMessage ? ((MailMessage) item).isUnread()
                : item instanceof MailThreadItem && ((MailThreadItem<?>) item).isUnread();
    }

    private static boolean isFlagged(MailItem<?> item) {
        // The same rule holds for flags: other item kinds are never flagged.
        return item instanceof MailMessage ? ((MailMessage) item).isFlagged()
                : item instanceof MailThreadItem && ((MailThreadItem<?>) item).isFlagged();
    }

    /**
     * Runs a quick action, then folds the panel.
     */
    private class ClosingListener implements View.OnClickListener {
        private final View.OnClickListener action;

        ClosingListener(View.OnClickListener action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            // A null action is skipped, but the panel is still folded.
            if (action != null) {
                action.onClick(v);
            }
            if (adapter != null) {
                adapter.closeQuickActions();
            }
        }
    }
}

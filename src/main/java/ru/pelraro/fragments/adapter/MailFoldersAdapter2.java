/*
 * Binds the main folder list. Each row highlights the folder whose id matches the data manager's
 * current folder id. It shows either an unread counter or a clean button, and the first and last
 * rows get spacer views. Binding goes from bindViewHolder to bindItem, which runs the parent's
 * binding first and then adds these extras. createViewHolder supplies a MailFoldersViewHolder that
 * bindViewHolder casts back, so the two must stay paired. Clean button taps go to the
 * FolderClickListener given at construction.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailBoxFolderEntry;
import ru.pelraro.uikit.view.HighlightedTextView;
import ru.pelraro.uikit.view.HightLightedLayout;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MailFoldersAdapter", logLevel = Level.V)
public class MailFoldersAdapter2 extends MailFoldersAdapter
{
    private static final Log LOG = Log.getLog(MailFoldersAdapter2.class);

    /**
     * This may be null, and clean button taps are then ignored.
     */
    private final FolderClickListener<MailBoxFolderEntry> clickListener;

    @Override
    protected void bindViewHolder(MailBoxFolderEntry item, View convertView, int position, FolderViewHolder holder)
    {
        // The cast relies on createViewHolder below returning the holder built by createHolder.
        bindItem(item, convertView, position, (MailFoldersViewHolder) holder);
    }

    @Override
    protected FolderViewHolder createViewHolder(View row)
    {
        return createHolder(row);
    }

    public MailFoldersAdapter2(Context context, FolderClickListener<MailBoxFolderEntry> clickListener, FolderChangeListener folderChangeListener)
    {
        super(context, folderChangeListener, R.layout.folder_list_item);
        this.clickListener = clickListener;
    }

    @Override
    public void setFolders(List folders)
    {
        super.setFolders(folders);
    }

    protected void bindItem(MailBoxFolderEntry folder, View convertView, int position, MailFoldersViewHolder folderViewHolder)
    {
        super.bindViewHolder(folder, convertView, position, folderViewHolder);
        // A row is current when its id equals the current folder id. Title, root and counter
        // highlighting and the bold title are all set either way, so a reused row loses an earlier
        // highlight.
        boolean current = folder.getId().longValue() == getDataManager().getCurrentFolderId();
        folderViewHolder.titleView.setHighlighted(current);
        folderViewHolder.rootView.setHighlighted(current);
        folderViewHolder.titleView.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        bindCounters(folder, folderViewHolder);
        // Only the first and last rows get spacers. With 5 rows, position 0 shows the top one and
        // position 4 the bottom one, and a list of 1 row shows both.
        int paddingTop = getTopPadding(position);
        int paddingBottom = getBottomPadding(position);
        // The padding value only decides visibility. Its size isn't applied anywhere here.
        folderViewHolder.topPlaceholder.setVisibility(paddingTop == 0 ? View.GONE : View.VISIBLE);
        folderViewHolder.bottomPlaceholder.setVisibility(paddingBottom == 0 ? View.GONE : View.VISIBLE);
    }

    private int getTopPadding(int position)
    {
        return position == 0 ? getContext().getResources().getDimensionPixelSize(R.dimen.dialog_padding) : 0;
    }

    private int getBottomPadding(int position)
    {
        return position == getCount() - 1 ? getContext().getResources().getDimensionPixelSize(R.dimen.dialog_padding) : 0;
    }

    private void bindCounters(final MailBoxFolderEntry folder, MailFoldersViewHolder holder)
    {
        holder.counterView.setHighlighted(folder.getId().longValue() == getDataManager().getCurrentFolderId());
        // All-mail shows neither the counter nor the button. Trash and spam show the clean button
        // instead of a count. Every other folder shows its unread count.
        if (MailBoxFolder.isAllMail(folder))
        {
            holder.cleanButton.setVisibility(View.GONE);
            holder.counterView.setVisibility(View.GONE);
        }
        else
        {
            if (MailBoxFolder.isTrash(folder) || MailBoxFolder.isSpam(folder))
            {
                holder.counterView.setVisibility(View.GONE);
                bindCleanButton(folder, holder.cleanButton);
            }
            else
            {
                holder.cleanButton.setVisibility(View.GONE);
                bindUnreadCounter(folder, holder.counterView);
            }
        }
    }

    private void bindCleanButton(final MailBoxFolderEntry folder, TextView cleanButton)
    {
        // The button appears only when the folder holds messages, so an empty trash or spam row
        // hides it.
        if (folder.getMessagesCount() > 0)
        {
            cleanButton.setVisibility(View.VISIBLE);
            // A new listener is set on each bind and captures this row's folder, so a reused
            // button acts on the folder it now shows.
            cleanButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (MailFoldersAdapter2.this.clickListener != null)
                    {
                        MailFoldersAdapter2.this.clickListener.onFolderClick(folder);
                    }
                }
            });
        }
        else
        {
            cleanButton.setVisibility(View.GONE);
        }
    }

    private void bindUnreadCounter(MailBoxFolderEntry folder, TextView counterView)
    {
        int unreadMessagesCount = folder.getUnreadMessagesCount();
        // A count of zero or less hides the counter. The old text stays in the hidden view.
        if (unreadMessagesCount > 0)
        {
            counterView.setText(String.valueOf(unreadMessagesCount));
            counterView.setVisibility(View.VISIBLE);
        }
        else
        {
            counterView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getFolderIcon(MailBoxFolderEntry folder)
    {
        // Unlike the dark icon chains in the other adapters, this chain also checks the virtual
        // flagged, unread and attachments folders, between all-mail and discounts. The first match
        // wins.
        return folder.isAccessRestricted() ? R.drawable.ic_folder_lock
                : MailBoxFolder.isIncoming(folder) ? R.drawable.ic_folder_inbox
                : MailBoxFolder.isSpam(folder) ?  R.drawable.ic_folder_spam
                : MailBoxFolder.isSent(folder) ? R.drawable.ic_folder_sent
                : MailBoxFolder.isDraft(folder) ? R.drawable.ic_folder_drafts
                : MailBoxFolder.isTrash(folder) ? R.drawable.ic_folder_trash
                : MailBoxFolder.isAllMail(folder) ? R.drawable.ic_folder_archive
                : MailBoxFolder.isVirtualFlagged(folder) ? R.drawable.ic_folder_flagged
                : MailBoxFolder.isVirtualUnread(folder) ? R.drawable.ic_folder_unread
                : MailBoxFolder.isVirtualWithAttachments(folder) ? R.drawable.ic_folder_attachments
                : MailBoxFolder.isDiscounts(folder) ? R.drawable.ic_folder_discounts
                : MailBoxFolder.isMailings(folder) ? R.drawable.ic_folder_mailings
                : MailBoxFolder.isSocials(folder) ? R.drawable.ic_folder_users
                : MailBoxFolder.isOutbox(folder) ? R.drawable.ic_folder_outbox
                : R.drawable.ic_folder;
    }

    protected MailFoldersViewHolder createHolder(View root)
    {
        return new MailFoldersViewHolder(root);
    }

    /**
     * Receives the folder whose clean button was tapped.
     */
    public interface FolderClickListener<T extends MailBoxFolderEntry>
    {
        void onFolderClick(T folder);
    }

    /**
     * This is an inner class that isn't static, so each holder keeps a reference to its adapter.
     */
    public final class MailFoldersViewHolder extends MailFoldersAdapter.FolderViewHolder
    {
        private final HightLightedLayout rootView;
        private final HighlightedTextView titleView;
        private final HighlightedTextView counterView;
        private final TextView cleanButton;
        private final View topPlaceholder;
        private final View bottomPlaceholder;

        /**
         * Views are looked up once per row, and each one is cast to the type its field expects.
         */
        public MailFoldersViewHolder(View v)
        {
            rootView = (HightLightedLayout)v.findViewById(R.id.highlighted_root_view);
            titleView = (HighlightedTextView)v.findViewById(R.id.text);
            counterView = (HighlightedTextView)v.findViewById(R.id.counter);
            cleanButton = (TextView) v.findViewById(R.id.button_clean);
            topPlaceholder = v.findViewById(R.id.top_placeholder);
            bottomPlaceholder = v.findViewById(R.id.bottom_placeholder);
        }
    }
}

/*
 * Lists folders as move targets and shows dark icons. Rows for the folder ids given at
 * construction are disabled. The ids are copied into a list of this adapter's own, so later
 * changes to the caller's list have no effect. Each bind goes through bindItem, which runs the
 * parent's binding and then sets the row's enabled state from isEnabled.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.View;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailBoxFolderEntry;

public class FolderMoveAdapter extends MailFoldersAdapter
{
    /**
     * These ids are excluded as targets. A null list at construction leaves this empty, so every
     * row is enabled.
     */
    private final List<Long> folderIds = new ArrayList<>();

    @Override
    protected void bindViewHolder(MailBoxFolderEntry item, View convertView, int position, FolderViewHolder holder)
    {
        // Every item is cast to MailBoxFolder, and an entry of another type would throw
        // ClassCastException.
        bindItem((MailBoxFolder) item, convertView, position, holder);
    }

    public FolderMoveAdapter(Context context, List<Long> folderIds, FolderChangeListener folderChangeListener)
    {
        super(context, folderChangeListener, R.layout.folder_move_list_item);
        if (folderIds != null)
        {
            this.folderIds.addAll(folderIds);
        }
    }

    protected void bindItem(MailBoxFolder folder, View convertView, int position, FolderViewHolder folderViewHolder)
    {
        // This calls the parent's binding explicitly, because calling this.bindViewHolder would
        // loop straight back into bindItem.
        super.bindViewHolder(folder, convertView, position, folderViewHolder);
        convertView.setEnabled(isEnabled(position));
    }

    @Override
    public boolean isEnabled(int position)
    {
        MailBoxFolder folder = (MailBoxFolder) getItem(position);
        long folderId = folder.getId();
        // contains boxes the long, and Long matches by value, so id 5 is found in a list holding
        // 5L.
        return !folderIds.contains(folderId);
    }

    @Override
    protected int getFolderIcon(MailBoxFolderEntry folder)
    {
        return getDarkFolderIcon((MailBoxFolder) folder);
    }

    protected int getDarkFolderIcon(MailBoxFolder folder)
    {
        // Access restriction wins over folder type. The checks run in order, the first match picks
        // the icon, and the plain dark folder icon is the fallback.
        return folder.isAccessRestricted() ? R.drawable.ic_folder_lock_dark
                : MailBoxFolder.isIncoming(folder) ? R.drawable.ic_folder_inbox_dark
                : MailBoxFolder.isSpam(folder) ?  R.drawable.ic_folder_spam_dark
                : MailBoxFolder.isSent(folder) ? R.drawable.ic_folder_sent_dark
                : MailBoxFolder.isDraft(folder) ? R.drawable.ic_folder_drafts_dark
                : MailBoxFolder.isTrash(folder) ? R.drawable.ic_folder_trash_dark
                : MailBoxFolder.isAllMail(folder) ? R.drawable.ic_folder_archive_dark
                : MailBoxFolder.isDiscounts(folder) ? R.drawable.ic_folder_discounts_dark
                : MailBoxFolder.isMailings(folder) ? R.drawable.ic_folder_mailings_dark
                : MailBoxFolder.isSocials(folder) ? R.drawable.ic_folder_users_dark
                : MailBoxFolder.isOutbox(folder) ? R.drawable.ic_folder_outbox_dark
                : R.drawable.ic_folder_dark;
    }

    @Override
    protected FolderViewHolder createViewHolder(View row)
    {
        // The row is ignored, and the holder is created empty.
        return new FolderViewHolder();
    }
}

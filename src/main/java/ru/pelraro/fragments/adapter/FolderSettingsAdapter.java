/*
 * Backs a folder settings list in which each row shows a folder's icon and name, plus edit and
 * delete buttons for removable folders. Both buttons use listeners given at construction and carry
 * their folder as a tag, so one listener serves every row. Whether a folder can be removed is
 * decided against the whole current list, because a folder with a child in it can't be removed.
 * setFolders swaps the list without calling notifyDataSetChanged.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.MailBoxFolder;

public class FolderSettingsAdapter extends BaseAdapter
{
    private final LayoutInflater inflater;
    /**
     * This is held by reference: setFolders stores the caller's list and getFolders returns it, so
     * changes made by either side show up here.
     */
    private List<MailBoxFolder> folders;
    private final Context context;
    private final View.OnClickListener editClickListener;
    private final View.OnClickListener deleteClickListener;

    public void setFolders(List<MailBoxFolder> folders)
    {
        this.folders = folders;
    }

    public List<MailBoxFolder> getFolders()
    {
        return folders;
    }

    public FolderSettingsAdapter(Context context, View.OnClickListener editClickListener, View.OnClickListener deleteClickListener)
    {
        inflater = LayoutInflater.from(context);
        this.context = context;
        folders = new ArrayList<>();
        this.editClickListener = editClickListener;
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public Object getItem(int i)
    {
        return getFolder(i);
    }

    @Override
    public int getCount()
    {
        return folders.size();
    }

    public MailBoxFolder getFolder(int position)
    {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Row ids are folder ids, not positions.
        return folders.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MailBoxFolder folder = getFolder(position);

        // A null entry skips binding, and convertView is used as it was passed in.
        if (folder != null)
        {
            if (convertView == null)
            {
                // The row is inflated without a parent. Its holder is built once and kept as the
                // view's tag, so reused rows skip findViewById.
                convertView = inflater.inflate(R.layout.folder_settings_list_item, null);
                convertView.setTag(new FolderViewHolder((ImageView) convertView.findViewById(R.id.left_icon),
                        (TextView) convertView.findViewById(R.id.text), convertView.findViewById(R.id.edit),
                        convertView.findViewById(R.id.delete)));
            }

            FolderViewHolder holder = (FolderViewHolder) convertView.getTag();

            bindView(folder, holder, position);
        }
        // The position is stored under a separate key so it doesn't replace the holder tag.
        convertView.setTag(R.id.folder_list, position);

        return convertView;
    }

    protected void bindView(MailBoxFolder folder, FolderViewHolder holder, int position)
    {
        // Subfolders are indented with left padding on the icon. Top-level rows reset the padding
        // to zero because rows are reused.
        if (folder.isSubFolder())
        {
            holder.icon.setPadding((int) context.getResources().getDimension(R.dimen.subfolder_padding), 0, 0, 0);
        }
        else
        {
            holder.icon.setPadding(0, 0, 0, 0);
        }
        holder.icon.setImageResource(getFolderIcon(folder));
        holder.title.setText(folder.getName(context));

        View edit = holder.editButton;
        // Both buttons use the same rule, so they always show or hide together.
        edit.setVisibility(isRemovable(folder) ? View.VISIBLE : View.GONE);
        edit.setOnClickListener(editClickListener);
        // The tag carries the folder, which lets the shared listener tell rows apart.
        edit.setTag(folder);

        View delete = holder.deleteButton;
        delete.setVisibility(isRemovable(folder) ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(deleteClickListener);
        delete.setTag(folder);
    }

    protected int getFolderIcon(MailBoxFolder folder)
    {
        // The checks run in order and the first match wins, so a restricted inbox gets the lock
        // icon.
        return folder.isAccessRestricted() ? R.drawable.ic_folder_lock_dark
                : MailBoxFolder.isIncoming(folder) ? R.drawable.ic_folder_inbox_dark
                : MailBoxFolder.isSpam(folder) ? R.drawable.ic_folder_spam_dark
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

    private boolean isRemovable(MailBoxFolder folder)
    {
        // System folders, restricted folders and folders with a child in the list can't be
        // removed.
        return !(folder.isSystem() || folder.isAccessRestricted() || hasChildFolder(folder.getId()));
    }

    private boolean hasChildFolder(long id)
    {
        // This is a linear scan of the current list, and the first folder whose parent id equals
        // id ends it.
        boolean hasChild = false;
        for (MailBoxFolder folder : folders)
        {
            if (folder.getParentId() == id)
            {
                hasChild = true;
                break;
            }
        }

        return hasChild;
    }

    /**
     * Holds a row's views so that reused rows skip findViewById.
     */
    static class FolderViewHolder
    {
        private ImageView icon;
        private TextView title;
        private View editButton;
        private View deleteButton;

        public FolderViewHolder(ImageView icon, TextView title, View editButton, View deleteButton)
        {
            this.icon = icon;
            this.title = title;
            this.editButton = editButton;
            this.deleteButton = deleteButton;
        }
    }
}

/*
 * A ListView adapter base for mail folders. Subclasses supply the view holder and the folder icon,
 * and this class inflates rows, fills in icon padding and name, and tags each row with its folder
 * kind and position. The constructor registers a ResourceObserver with CommonDataManager for
 * account, folder and mail message content types, and any change or invalidation calls the
 * FolderChangeListener. Folder data arrives only through setFolders. The observer stays registered
 * with the data manager until unregisterObserver is called.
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
import ru.pelraro.mailbox.content.MailBoxFolderEntry;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.ResourceObserver;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "MailFoldersAdapter")
public abstract class MailFoldersAdapter<T extends MailBoxFolderEntry, H extends MailFoldersAdapter.FolderViewHolder> extends BaseAdapter {

    private static final Log LOG = Log.getLog(MailFoldersAdapter.class);

    private final CommonDataManager dataManager;
    private final Context context;
    private final FolderChangeListener listener;
    private List<T> folders;

    /**
     * The holder is stored in the row view's default tag, and folder is the folder last bound to
     * that row.
     */
    protected class FolderViewHolder {
        ImageView iconView;
        TextView nameView;
        T folder;
    }
    private final LayoutInflater inflater;
    private int layoutResId;
    /**
     * Watches the listed content MIME types. onInvalidated is handled as a change, so both
     * callbacks end in notifyListener.
     */
    private final ResourceObserver resourceObserver = new ResourceObserver(
            "vnd.android.cursor.item/vnd.com.my.mailbox.content.accounts",
            "vnd.android.cursor.dir/vnd.com.my.mailbox.content.accounts",
            "vnd.android.cursor.item/vnd.com.my.mailbox.content.folder",
            "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder",
            "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message") {
        @Override
        public void onChanged() {
            super.onChanged();
            notifyListener();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            onChanged();
        }
    };

    public MailFoldersAdapter(Context context, FolderChangeListener listener, int layoutResId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        dataManager = CommonDataManager.from(context);
        dataManager.registerObserver(resourceObserver);
        // The list starts empty, so getCount is 0 until setFolders is called.
        folders = new ArrayList<T>();
        this.listener = listener;
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T folder = getItem(position);
        if (folder != null) {
            if (convertView == null) {
                // Rows are inflated without a parent, so the root layout params from the layout
                // file are not applied.
                convertView = inflater.inflate(layoutResId, null);
            }
            // New rows have no holder until createViewHolder supplies one. The icon and name views
            // are then always looked up as left_icon and text.
            H viewHolder = (H) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = createViewHolder(convertView);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.left_icon);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(viewHolder);
            }
            bindViewHolder(folder, convertView, position, viewHolder);
        }
        // The position goes under its own key, so it sits alongside the holder in the default tag.
        // It is set even when getItem returned null.
        convertView.setTag(R.id.folder_list, position);
        return convertView;
    }

    /**
     * A hook for subclasses to bind extra views; the default only calls fillView.
     */
    protected void bindViewHolder(T folder, View convertView, int position, H viewHolder) {
        fillView(folder, convertView, position, viewHolder);
    }

    protected abstract H createViewHolder(View convertView);

    /**
     * Subfolders, meaning those where hasParent is true, get the dialog padding plus
     * subfolder_padding on the icon's left, while top-level folders get only the dialog padding.
     * For example, 16px plus 24px gives a 40px left inset for a subfolder.
     */
    protected void fillView(T folder, View convertView, int position, H viewHolder) {
        viewHolder.folder = folder;
        setFolderTag(folder, convertView);
        LOG.v("Folder set. Name:" + viewHolder.folder.getName() + ", isSubfolder: " + viewHolder.folder.hasParent());
        int everyPadding = convertView.getResources().getDimensionPixelSize(R.dimen.dialog_padding);
        if (viewHolder.folder.hasParent()) {
            // getDimension returns a float, and the cast drops its fraction.
            viewHolder.iconView.setPadding(everyPadding + (int) context.getResources().getDimension(R.dimen.subfolder_padding), 0, 0, 0);
        } else {
            viewHolder.iconView.setPadding(everyPadding, 0, 0, 0);
        }
        viewHolder.iconView.setImageResource(getFolderIcon(folder));

        viewHolder.nameView.setText(viewHolder.folder.getName(getContext()));
    }

    public Context getContext() {
        return context;
    }

    public CommonDataManager getDataManager() {
        return dataManager;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    public void unregisterObserver() {
        dataManager.unregisterObserver(resourceObserver);
    }

    public void notifyListener() {
        listener.onFoldersChanged();
    }

    /**
     * Stores the given list itself rather than a copy, then redraws.
     */
    public void setFolders(List<T> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions past the end return -1 instead of throwing.
        return position < folders.size() ? getItem(position).getId() : -1;
    }

    /**
     * The checks run in this order and the first match wins, so a folder that passes several tests
     * gets the earliest tag. Folders that match none are tagged as a usual folder.
     */
    protected void setFolderTag(T folder, View v) {
        if (MailBoxFolder.isIncoming(folder)) {
            v.setTag(R.id.folder_tag_key, context.getString(R.string.tag_inbox_folder));
        } else if (MailBoxFolder.isDraft(folder)) {
            v.setTag(R.id.folder_tag_key, context.getString(R.string.tag_drafts_folder));
        } else if (MailBoxFolder.isSent(folder)) {
            v.setTag(R.id.folder_tag_key, context.getString(R.string.tag_sent_folder));
        } else if (MailBoxFolder.isSpam(folder)) {
            v.setTag(R.id.folder_tag_key, context.getString(R.string.tag_spam_folder));
        } else if (MailBoxFolder.isTrash(folder)) {
            v.setTag(R.id.folder_tag_key, context.getString(R.string.tag_trash_folder));
        } else if (MailBoxFolder.isAllMail(folder)) {
            v.setTag(R.id.folder_tag_key, context.getString(R.string.tag_all_mail_folder));
        } else if (MailBoxFolder.isVirtualFlagged(folder)) {
            v.setTag(R.id.folder_tag_key, context.getString(R.string.tag_flagged_folder));
        } else if (MailBoxFolder.isVirtualUnread(folder)) {
            v.setTag(R.id.folder_tag_key, context.getString(R.string.tag_unread_folder));
        } else if (MailBoxFolder.isVirtualWithAttachments(folder)) {
            v.setTag(R.id.folder_tag_key, context.getString(R.string.tag_with_attachments_folder));
        } else {
            v.setTag(R.id.folder_tag_key, context.getString(R.string.tag_usual_folder));
        }
    }

    protected abstract int getFolderIcon(T folder);

    public interface FolderChangeListener {
        void onFoldersChanged();
    }

}

/*
 * Lets the user pick one folder of an account. onCreate sends a LoadFoldersEvent for the account,
 * and the folders come back through setFolders, which may run before or after the dialog exists.
 * mFolders keeps the list, and fillAdapter copies the names into the adapter whenever both exist.
 * A tap looks up the folder at the same position and sends its id and name with RESULT_OK.
 */
package ru.pelraro.ctrl.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.mailbox.FoldersView;
import ru.pelraro.mailbox.content.GetFoldersEvent;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.uikit.dialog.MailAlertDialog;

/**
 * Lists the folders of an account; the picked one goes back as "folder_id" and "folder_name".
 */
public class FolderSelectionDialog extends AbstractAccessDialogFragment implements FoldersView {

    private static final String ARG_ACCOUNT = "account";
    private static final String ARG_TITLE = "title";
    private static final String ARG_SELECTED = "selected_folder_id";

    /**
     * Position i here matches row i in the adapter, because fillAdapter adds names in this order;
     * the click handler relies on that.
     */
    private final List<MailBoxFolder> mFolders = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    public static FolderSelectionDialog newInstance(String account, int titleRes, long selectedFolderId) {
        FolderSelectionDialog dialog = new FolderSelectionDialog();
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT, account);
        args.putInt(ARG_TITLE, titleRes);
        args.putLong(ARG_SELECTED, selectedFolderId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started in onCreate, so loading begins before onCreateDialog runs; the folders arrive
        // later through setFolders.
        onAccessEvent(new LoadFoldersEvent(this, getArguments().getString(ARG_ACCOUNT)));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Starts empty; fillAdapter then adds any folders that arrived before the dialog was
        // built.
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        fillAdapter();
        MailAlertDialog.Builder builder = new MailAlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getInt(ARG_TITLE));
        builder.setAdapter(mAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MailBoxFolder folder = mFolders.get(which);
                Intent data = new Intent();
                data.putExtra("folder_id", folder.getId().longValue());
                data.putExtra("folder_name", folder.getName());
                sendResult(Activity.RESULT_OK, data);
            }
        });
        return builder.create();
    }

    @Override
    public void setFolders(List<MailBoxFolder> folders) {
        // Replaces rather than merges, and null simply clears the list.
        mFolders.clear();
        if (folders != null) {
            mFolders.addAll(folders);
        }
        fillAdapter();
    }

    private void fillAdapter() {
        // Before onCreateDialog there is no adapter, so the folders wait in mFolders and are shown
        // once the adapter is created.
        if (mAdapter != null) {
            mAdapter.clear();
            for (MailBoxFolder folder : mFolders) {
                mAdapter.add(folder.getName());
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private static class LoadFoldersEvent extends GetFoldersEvent<FolderSelectionDialog> {

        private static final long serialVersionUID = -1935187046616862311L;

        LoadFoldersEvent(FolderSelectionDialog dialog, String account) {
            super(dialog, account);
        }
    }
}

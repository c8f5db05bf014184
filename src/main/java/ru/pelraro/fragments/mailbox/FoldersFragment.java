/*
 * Lists an account's folders and lets the user create, rename or delete them. The adapter's two
 * listeners read the folder from the clicked view's tag. Dialogs collect a name or a confirmation.
 * An EditFolderEvent then picks the server command from its fields and submits it. When the
 * command completes, onFolderEdited shows a toast on failure and reloads the folders in every
 * case. The folders also reload on every resume, and the account login comes from the
 * "account_login" argument.
 */
package ru.pelraro.fragments.mailbox;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.fragments.adapter.FolderSettingsAdapter;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CreateFolderCommand;
import ru.pelraro.mailbox.cmd.server.DeleteFolderCommand;
import ru.pelraro.mailbox.cmd.server.RenameFolderCommand;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.GetFoldersEvent;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;
import ru.pelraro.uikit.dialog.MailAlertDialog;

/**
 * The folders of an account in its settings: a new folder, and renaming or deleting the user's own
 * folders, each done on the server.
 */
public class FoldersFragment extends BaseMailFragment implements FoldersView {

    private static final String ARG_LOGIN = "account_login";

    private FolderSettingsAdapter mAdapter;

    public static FoldersFragment newInstance(String login) {
        FoldersFragment fragment = new FoldersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LOGIN, login);
        fragment.setArguments(args);
        return fragment;
    }

    private String getLogin() {
        return getArguments().getString(ARG_LOGIN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.folders_fragment, container, false);
        // The first listener renames and the second deletes. Each expects the row view's tag to
        // hold its MailBoxFolder.
        mAdapter = new FolderSettingsAdapter(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askName((MailBoxFolder) v.getTag());
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askDelete((MailBoxFolder) v.getTag());
            }
        });
        ((ListView) view.findViewById(R.id.folders_list)).setAdapter(mAdapter);
        view.findViewById(R.id.add_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null folder means a new folder is created.
                askName(null);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFolders();
    }

    private void loadFolders() {
        onAccessEvent(new LoadFoldersEvent(this, getLogin()));
    }

    @Override
    public void setFolders(List<MailBoxFolder> folders) {
        // A null list leaves the current rows as they are.
        if (folders != null) {
            mAdapter.setFolders(folders);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A name for a new folder, or a new name for the given one.
     */
    private void askName(final MailBoxFolder folder) {
        final EditText input = new EditText(getActivity());
        if (folder != null) {
            // For a rename, the field starts with the current name.
            input.setText(folder.getName());
        }
        new MailAlertDialog.Builder(getActivity())
                .setTitle(folder == null ? R.string.folder_create : R.string.folder_rename)
                .setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed, and a blank result closes the dialog without a
                        // request. For example, "  Work " is sent as "Work", while "   " sends
                        // nothing.
                        String name = input.getText().toString().trim();
                        if (!TextUtils.isEmpty(name)) {
                            onAccessEvent(new EditFolderEvent(FoldersFragment.this, getLogin(),
                                    folder == null ? null : folder.getId(), name, false));
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void askDelete(final MailBoxFolder folder) {
        new MailAlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.folder_delete_question, folder.getName()))
                .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A delete carries no name; the flag alone chooses the delete command.
                        onAccessEvent(new EditFolderEvent(FoldersFragment.this, getLogin(), folder.getId(), null, true));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The reload runs after success and after failure alike, so the list always shows the server's
     * current folders.
     */
    void onFolderEdited(boolean success) {
        if (!success) {
            Toast.makeText(getActivity(), R.string.folder_edit_failed, Toast.LENGTH_LONG).show();
        }
        loadFolders();
    }

    private static class LoadFoldersEvent extends GetFoldersEvent<FoldersFragment> {
        private static final long serialVersionUID = 8211466104466766911L;

        LoadFoldersEvent(FoldersFragment fragment, String account) {
            super(fragment, account);
        }
    }

    /**
     * Creates (no id), renames or deletes a folder on the server.
     */
    private static class EditFolderEvent extends FragmentAccessEvent<FoldersFragment> {
        private static final long serialVersionUID = -1398117599216858315L;
        private final String mLogin;
        private final Long mFolderId;
        private final String mName;
        private final boolean mDelete;

        EditFolderEvent(FoldersFragment fragment, String login, Long folderId, String name, boolean delete) {
            super(fragment);
            mLogin = login;
            mFolderId = folderId;
            mName = name;
            mDelete = delete;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // The account is looked up when the event runs, not when it was created. A missing
            // account fails the event with AccessibilityException.
            MailboxProfile profile = getDataManagerOrThrow().getAccount(mLogin);
            if (profile == null) {
                throw new AccessibilityException("no account " + mLogin);
            }
            MailboxContext mailboxContext = new BaseMailboxContext(profile);
            Command<?, ?> command;
            // mDelete is checked first, so a delete with an id never becomes a rename; after that,
            // a null id means create. For example, (5, "Work", false) renames, (null, "Work",
            // false) creates, and (5, null, true) deletes.
            if (mDelete) {
                command = new DeleteFolderCommand(getAppContextOrThrow(), new DeleteFolderCommand.Params(mailboxContext, mFolderId));
            } else if (mFolderId == null) {
                command = new CreateFolderCommand(getAppContextOrThrow(), new CreateFolderCommand.Params(mailboxContext, mName));
            } else {
                command = new RenameFolderCommand(getAppContextOrThrow(), new RenameFolderCommand.Params(mailboxContext, mFolderId, mName));
            }
            // The event itself is passed as the callback, so completion arrives in onComplete with
            // the fragment.
            getDataManagerOrThrow().submitRequest(command, this);
        }

        @Override
        public void onComplete(@NonNull FoldersFragment fragment, Command command) {
            // Only a CommandStatus.OK result counts as success. Any other result, null included,
            // is reported as a failure.
            fragment.onFolderEdited(command.getResult() instanceof CommandStatus.OK);
        }
    }
}

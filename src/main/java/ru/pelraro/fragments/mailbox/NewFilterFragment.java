/*
 * Screen for creating a mail filter: the user picks sender addresses in a compound letter view, a
 * destination folder in a folder selection dialog, and two options (mark as read, apply to inbox).
 * Sender edits and folder results invalidate the options menu, and onPrepareOptionsMenu enables
 * the save item only while a folder name is shown and at least one sender is present. Saving
 * validates every sender, copies them into selectedEmails and shows a dialog built from
 * FilterParameters. That dialog's OK result finishes the activity. Folder id, folder name and
 * senders are carried across recreation in the instance state bundle.
 */
package ru.pelraro.fragments.mailbox;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.ctrl.dialogs.FilterDialogFactory;
import ru.pelraro.ctrl.dialogs.FolderSelectionDialog;
import ru.pelraro.ctrl.dialogs.MoveCompleteDialog;
import ru.pelraro.fragments.ShowCounter;
import ru.pelraro.fragments.ShowCounterFactory;
import ru.pelraro.fragments.adapter.AddressbookAdapter;
import ru.pelraro.fragments.mailbox.newmail.CompoundLetterListener;
import ru.pelraro.fragments.mailbox.newmail.CompoundLetterView;
import ru.pelraro.fragments.mailbox.newmail.MailItem2;
import ru.pelraro.mailbox.addressbook.AddressBookAdapter;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.Permission;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.AddressBookActivity;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.view.letterview.EditableLetterView;

public class NewFilterFragment extends BaseMailFragment {

    private CompoundLetterView fromView;
    private TextView folderView;
    private CheckBox markAsReadCheckBox;
    /**
     * -1 means no folder has been chosen yet; isReadyToSave refuses to save while it holds that
     * value.
     */
    private long folderId = -1L;
    /**
     * Filled by addFromEmails and replaced by validateEmails; buildFilterParameters reads it, so
     * on the save path it holds the senders that passed the last validation.
     */
    private List<String> selectedEmails;
    /**
     * Recreated on each resume and handed to the address book adapter in loadContacts.
     */
    private ShowCounter showCounter;
    private CheckBox applyToInboxCheckBox;

    /**
     * The contact picked in AddressBookActivity comes back through handleActivityResult under
     * ADD_ADDRESS.
     */
    private final CompoundLetterView.OnAddressBookClickListener addressBookListener = new CompoundLetterView.OnAddressBookClickListener() {
        @Override
        public void onAddressBookClick() {
            Intent intent = new Intent(getActivity(), AddressBookActivity.class);
            startActivityWithCode(intent, RequestCode.ADD_ADDRESS);
        }
    };

    private final View.OnClickListener moveToFolderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The chosen folder returns to handleActivityResult under MOVE_TO_FOLDER, with
            // folder_id and folder_name extras. commitAllowingStateLoss lets the dialog be added
            // even after the state has been saved.
            FolderSelectionDialog folderDialog = FolderDialogFactory.createDialog(getArguments().getString("account_name"),
                    R.string.action_move_to_folder, 0L);
            folderDialog.setTarget(NewFilterFragment.this, RequestCode.MOVE_TO_FOLDER);
            getFragmentManager().beginTransaction().add(folderDialog, "FOLDER_SELECTION_DIALOG").commitAllowingStateLoss();
        }
    };

    /**
     * Tapping the whole row toggles the checkbox, so the row acts like the checkbox itself.
     */
    private final View.OnClickListener markAsReadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            markAsReadCheckBox.setChecked(!markAsReadCheckBox.isChecked());
        }
    };

    private final View.OnClickListener applyToInboxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            applyToInboxCheckBox.setChecked(!applyToInboxCheckBox.isChecked());
        }
    };

    /**
     * State changes only touch the hint; content changes (below) also refresh the menu.
     */
    private final EditableLetterView.OnStateChangedListener fromViewListener = new EditableLetterView.OnStateChangedListener() {
        @Override
        public void onStateChanged() {
            updateFromHint();
        }
    };

    /**
     * Attached in loadContacts, so typing a sender re-evaluates whether save can be enabled.
     */
    private TextWatcher addressTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshOptionsMenu();
        }
    };

    private EditableLetterView.OnContentChangedListener fromViewChangeListener = new EditableLetterView.OnContentChangedListener() {
        @Override
        public void onContentChanged() {
            refreshOptionsMenu();
            updateFromHint();
        }
    };

    /**
     * Nothing is saved unless every check passes. The only feedback is the toast from
     * validateEmails for a rejected address.
     */
    protected void saveFilterOrPrompt() {
        if (isReadyToSave()) {
            saveFilter();
        }
    }

    /**
     * Below Jelly Bean the hint is shown only while no senders exist and is cleared otherwise. On
     * newer versions, when there are no senders and no typed text, the field is reset to empty
     * text.
     */
    private void updateFromHint() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (fromView.getLetterCount() == 0) {
                fromView.getEditText().setHint(getString(R.string.filter_from_hint));
            } else {
                fromView.getEditText().setHint(null);
            }
        } else if (fromView.getLetterCount() == 0 && TextUtils.isEmpty(fromView.getInputText())) {
            // reset the text without notifying the view's own watcher
            fromView.getEditText().removeTextChangedListener(fromView.getTextWatcher());
            fromView.getEditText().setText("");
            fromView.getEditText().addTextChangedListener(fromView.getTextWatcher());
        }
    }

    /**
     * The account name is later used for the folder dialog, the address book adapter and the
     * filter dialog. fromEmails may be null or empty, in which case no senders are preloaded.
     */
    public static Fragment newInstance(String accountName, String[] fromEmails) {
        Fragment fragment = new NewFilterFragment();
        Bundle args = new Bundle();
        args.putString("account_name", accountName);
        args.putStringArray("from_emails", fromEmails);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isReadyToSave() {
        // Because of short-circuit order, validateEmails runs only when the view has no errors and
        // a folder is set. Its toast and its copy into selectedEmails therefore happen only then.
        return !fromView.hasErrors() && folderId != -1L && validateEmails();
    }

    /**
     * Stops at the first address the validator rejects and names it in a toast; selectedEmails is
     * replaced only when all pass. An empty sender list passes and yields an empty selectedEmails.
     */
    private boolean validateEmails() {
        List<String> emails = fromView.getEmails();
        for (String email : emails) {
            if (!Authenticator.EmailValidator.isValid(email)) {
                Toast.makeText(getActivity(), getString(R.string.invalid_email, email), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        selectedEmails = new ArrayList<>();
        selectedEmails.addAll(emails);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to inflate the save item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.new_filter, container, false);
        BaseMailActivity activity = (BaseMailActivity) getActivity();
        activity.setSupportActionBar((Toolbar) root.findViewById(R.id.toolbar));
        activity.getSupportActionBar().setTitle(getTitleRes());

        fromView = (CompoundLetterView) root.findViewById(R.id.from);
        // The cast selects the ListAdapter overload; contacts are supplied separately through
        // setAddressBookAdapter in loadContacts.
        fromView.setAdapter((ListAdapter) null);
        fromView.setOnAddressBookClickListener(addressBookListener);
        fromView.setOnContentChangedListener(fromViewChangeListener);
        fromView.setOnStateChangedListener(fromViewListener);

        CompoundLetterListener compoundLetterListener = new CompoundLetterListener(this);
        fromView.setCompoundLetterListener(compoundLetterListener);
        root.findViewById(R.id.moveTo).setOnClickListener(moveToFolderListener);
        folderView = (TextView) root.findViewById(R.id.folder);
        markAsReadCheckBox = (CheckBox) root.findViewById(R.id.mark_as_read);
        applyToInboxCheckBox = (CheckBox) root.findViewById(R.id.apply_to_inbox);
        root.findViewById(R.id.mark_as_read_container).setOnClickListener(markAsReadClickListener);
        root.findViewById(R.id.apply_to_messages_container).setOnClickListener(applyToInboxClickListener);

        // Initial senders from the arguments are added on a first start only; after recreation the
        // saved senders already hold them.
        String[] emails = getArguments().getStringArray("from_emails");
        if (savedInstanceState == null && emails != null && emails.length > 0) {
            addFromEmails(emails);
        }
        // Runs after the views are looked up, because restoreFolder writes into folderView.
        restoreState(savedInstanceState);
        return root;
    }

    @StringRes
    protected int getTitleRes() {
        return R.string.add_filter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Contacts are reloaded on every resume.
        showCounter = ShowCounterFactory.create(getActivity());
        loadContacts();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recomputes the save item once the view exists, so preloaded or restored senders are
        // reflected.
        refreshOptionsMenu();
    }

    /**
     * Addresses the validator rejects are skipped silently; selectedEmails and the view receive
     * the same accepted subset.
     */
    private void addFromEmails(String[] emails) {
        selectedEmails = new ArrayList<>();
        for (String email : emails) {
            if (Authenticator.EmailValidator.isValid(email)) {
                selectedEmails.add(email);
                fromView.addLetter(new MailItem2(email));
            }
        }
    }

    /**
     * Does nothing on a first start; the folder and senders come back only from a saved bundle.
     */
    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoreFolder(savedInstanceState);
            restoreFromEmails(savedInstanceState);
        }
    }

    private void restoreFolder(Bundle savedInstanceState) {
        // The name is looked up from the saved id first; the saved label is used only when that
        // lookup returns null.
        folderId = savedInstanceState.getLong("folder_id");
        String folderName = MailBoxFolder.getName(getActivity(), folderId);
        folderView.setText(folderName == null ? savedInstanceState.getString("folder_name") : folderName);
    }

    private void restoreFromEmails(Bundle savedInstanceState) {
        // Re-adds each saved sender as a letter in the view.
        List<String> emails = savedInstanceState.getStringArrayList("from_emails");
        for (String email : emails) {
            fromView.addLetter(new MailItem2(email));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("folder_id", folderId);
        outState.putString("folder_name", folderView.getText().toString());
        outState.putStringArrayList("from_emails", fromView.getEmails());
    }

    @Override
    public void handleActivityResult(RequestCode requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Folder and address results need data, while
        // FILTER_ADDED_SUCCESS finishes the activity even without data.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (requestCode == RequestCode.MOVE_TO_FOLDER) {
                    // A missing extra yields -1, which keeps isReadyToSave false.
                    folderId = data.getLongExtra("folder_id", -1L);
                    folderView.setText(data.getStringExtra("folder_name"));
                    refreshOptionsMenu();
                } else if (requestCode == RequestCode.ADD_ADDRESS) {
                    String email = data.getStringExtra("contact_email");
                    if (!TextUtils.isEmpty(email)) {
                        // The contact address is added unchecked; validation happens only at save
                        // time.
                        fromView.addLetter(new MailItem2(email));
                    }
                }
            }

            if (requestCode == RequestCode.FILTER_ADDED_SUCCESS) {
                getActivity().finish();
            }
        }
    }

    /**
     * Called on every resume and again after a permission result, so the adapter is replaced each
     * time.
     */
    private void loadContacts() {
        AddressBookAdapter adapter = AddressbookAdapter.createAdapter(getActivity(), showCounter, getArguments().getString("account_name"));
        fromView.setAddressBookAdapter(adapter);
        // Removed first, so a resume does not add the same watcher again.
        fromView.getEditText().removeTextChangedListener(addressTextWatcher);
        fromView.getEditText().addTextChangedListener(addressTextWatcher);

        CommonDataManager.from(getContext()).requestUrgentSync("com.my.mailbox.contacts");
    }

    /**
     * Makes the system call onPrepareOptionsMenu again, which recomputes whether save is enabled.
     */
    protected void refreshOptionsMenu() {
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.filter_new, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem save = menu.findItem(R.id.toolbar_action_save_filter);
        save.setEnabled(canSaveFilter());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled by the superclass count as selected; home finishes the activity, and any
        // other id reports false.
        boolean selected = true;
        if (!super.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    getActivity().finish();
                    break;
                case R.id.toolbar_action_save_filter:
                    saveFilterOrPrompt();
                    break;
                default:
                    selected = false;
                    break;
            }
        }
        return selected;
    }

    /**
     * A looser check than isReadyToSave. For example, with one invalid address and a folder
     * chosen, save is enabled, but pressing it only shows the invalid-address toast.
     */
    protected boolean canSaveFilter() {
        return !TextUtils.isEmpty(folderView.getText())
                && fromView.getEmails().size() != 0;
    }

    @Analytics
    protected void saveFilter() {
        String accountName = getArguments().getString("account_name");
        // The dialog targets this fragment with FILTER_ADDED_SUCCESS, so its OK result reaches
        // handleActivityResult and finishes the activity.
        MoveCompleteDialog dialog = FilterDialogFactory.createDialog(buildFilterParameters(), accountName);
        dialog.setTarget(this, RequestCode.FILTER_ADDED_SUCCESS);
        dialog.show(getFragmentManager(), "progress_dialog");
        // When the fragment is detached there is no context, and the analytics event is skipped.
        ContextWrapper context = isAdded() ? getActivity() : null;
        // LinkedHashMap keeps the event parameters in insertion order.
        Map<String, String> actionParams = new LinkedHashMap<>();
        actionParams.put("Action", String.valueOf("Add"));
        actionParams.put("MarkAsRead", String.valueOf(isMarkAsRead()));
        actionParams.put("ApplyToAll", String.valueOf(isApplyToInbox()));
        if (context != null && !(context instanceof AnalyticsExempt)) {
            AnalyticsTracker.from(context).logEvent("Settings_Filters_Action", actionParams);
        }
    }

    /**
     * Apply-to-inbox is expressed as a single folder id 0 to apply to; when unchecked, no folders
     * are set.
     */
    protected FilterParameters buildFilterParameters() {
        FilterParameters.Builder builder = new FilterParameters.Builder();
        builder.setFromEmails(selectedEmails)
                .setFolderId(folderId)
                .setMarkAsRead(markAsReadCheckBox.isChecked());
        if (applyToInboxCheckBox.isChecked()) {
            builder.setApplyToFolders(new Long[]{Long.valueOf(0L)});
        }
        return builder.build();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reloads contacts for any request code once READ_CONTACTS no longer needs to be
        // requested.
        if (!Permission.READ_CONTACTS.shouldBeRequested(getActivity())) {
            loadContacts();
        }
    }

    protected CompoundLetterView getFromView() {
        return fromView;
    }

    protected CheckBox getMarkAsReadCheckBox() {
        return markAsReadCheckBox;
    }

    protected TextView getFolderView() {
        return folderView;
    }

    protected void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    /**
     * Also read by saveFilter for the ApplyToAll analytics value.
     */
    @Keep
    protected boolean isApplyToInbox() {
        return applyToInboxCheckBox.isChecked();
    }

    @Keep
    protected boolean isMarkAsRead() {
        return markAsReadCheckBox.isChecked();
    }
}

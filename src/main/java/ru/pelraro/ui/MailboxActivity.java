/*
 * Main mailbox screen that keeps one list fragment under TAG_MAILS and replaces it with a folder,
 * a filter of a folder, a thread or search results. The intent decides what shows first. Its
 * account is switched to through an AccountEvent whose completion reruns showIntentContent; then a
 * thread, a thread folder or a folder id is shown. mFolderId names what is shown, with
 * Long.MIN_VALUE meaning a thread, and is saved together with the filter position. Folders and the
 * app wall arrive through the FoldersAccessor fragment, which writes into this activity's fields.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.ctrl.dialogs.DialogResultHandler;
import ru.pelraro.fragments.adapter.AccountSpinnerAdapter;
import ru.pelraro.fragments.adapter.AppwallSection;
import ru.pelraro.fragments.adapter.MailFoldersAdapter;
import ru.pelraro.fragments.adapter.MailFoldersAdapter2;
import ru.pelraro.fragments.adapter.MailListFiltersAdapter;
import ru.pelraro.fragments.adapter.RecentSearchesAdapter;
import ru.pelraro.fragments.mailbox.AdsListener;
import ru.pelraro.fragments.mailbox.Filter;
import ru.pelraro.fragments.mailbox.FoldersView;
import ru.pelraro.fragments.mailbox.LoadMyTargetAdsEvent;
import ru.pelraro.fragments.mailbox.MailItemsCallback;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.fragments.mailbox.MailsFragment;
import ru.pelraro.fragments.mailbox.SearchMailsFragment;
import ru.pelraro.fragments.settings.SettingsActivity;
import ru.pelraro.mailbox.arbiter.DoneListener;
import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.cmd.database.RecentSearchesCommand;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.GetFoldersEvent;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailBoxFolderEntry;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.RecentMailboxSearch;
import ru.pelraro.mailbox.content.SetAccountEvent;
import ru.pelraro.mailbox.content.SnackbarUpdater;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.util.BaseAppReporter;

/**
 * The mailbox: the message list of the chosen folder (or thread, or search results), the folder
 * list in a drawer, compose and search in the toolbar, edit-mode actions while mails are selected.
 * Opened by the launcher once an account exists and by the "open folder"/"view thread" actions.
 */
public class MailboxActivity extends AccessActivity implements MailItemsCallback, MailsFragment.SelectionHost,
        DialogResultHandler.DialogResultListener {

    /**
     * Tag of the single list fragment. Every replacement reuses it, so getMailsFragment always
     * finds the current list.
     */
    private static final String TAG_MAILS = "mails_fragment";
    /**
     * Appended after the real folders in the drawer list.
     */
    private static final long[] VIRTUAL_FOLDERS = {MailBoxFolder.FOLDER_ID_ALL_UNREAD, MailBoxFolder.FOLDER_ID_ALL_FLAGGED,
            MailBoxFolder.FOLDER_ID_ALL_WITH_ATTACHMENTS};

    private DrawerLayout mDrawerLayout;
    private MailFoldersAdapter2 mFoldersAdapter;
    private SnackbarUpdater mSnackbarUpdater;
    /**
     * Non-null while mails are selected; onDestroyActionMode clears it.
     */
    private ActionMode mActionMode;
    /**
     * Long.MIN_VALUE while a thread is shown; otherwise the id of the folder whose list is shown.
     */
    private long mFolderId = MailBoxFolder.FOLDER_ID_INBOX;
    private ListView mRecentSearches;
    private RecentSearchesAdapter mRecentSearchesAdapter;
    /**
     * Set when the app wall has sections; it decides whether the apps menu item is visible.
     */
    private boolean mHasAppwall;
    private Spinner mAccounts;
    private AccountSpinnerAdapter mAccountsAdapter;
    /**
     * Null for virtual folders and threads, which get no filter list.
     */
    private MailListFiltersAdapter mFiltersAdapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, MailboxActivity.class);
    }

    /**
     * Loads the folders of the current account for the drawer; the virtual ones (unread, flagged,
     * with attachments) follow them. Also loads the app wall the menu offers.
     */
    public static class FoldersAccessor extends AccessorFragment implements FoldersView, AdsListener {
        @Override
        public void setFolders(List<MailBoxFolder> folders) {
            // The fields are written only when the fragment sits in a MailboxActivity; otherwise
            // the results are dropped.
            if (getActivity() instanceof MailboxActivity) {
                MailboxActivity activity = (MailboxActivity) getActivity();
                // Copied so the caller's list does not gain the virtual entries.
                folders = new ArrayList<>(folders);
                for (long id : VIRTUAL_FOLDERS) {
                    folders.add(new MailBoxFolder(null, id));
                }
                activity.mFoldersAdapter.setFolders(folders);
                // The folder whose id equals mFolderId sets the title and the filter list; when no
                // loaded folder matches, nothing changes.
                for (MailBoxFolder folder : folders) {
                    if (folder.getId() == activity.mFolderId && activity.getSupportActionBar() != null) {
                        activity.getSupportActionBar().setTitle(folder.getName(activity));
                        if (activity.mFiltersAdapter != null) {
                            activity.mFiltersAdapter.setFolder(folder);
                        }
                    }
                }
            }
        }

        @Override
        public void onAdsLoaded(List<AppwallSection> sections) {
            if (getActivity() instanceof MailboxActivity) {
                ((MailboxActivity) getActivity()).mHasAppwall = !sections.isEmpty();
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    private static class LoadFoldersEvent extends GetFoldersEvent<FoldersAccessor> {
        private static final long serialVersionUID = -4190322312779154807L;

        LoadFoldersEvent(FoldersAccessor fragment, String account) {
            super(fragment, account);
        }
    }

    /**
     * Makes the account the active one; its mailbox is shown once it is.
     */
    private static class AccountEvent extends SetAccountEvent<MailboxActivity> {
        private static final long serialVersionUID = 5309127946302755143L;

        AccountEvent(MailboxActivity activity, MailboxProfile profile) {
            super(activity, profile);
        }

        @Override
        public void access(AccessCallBackHolder callBack) throws AccessibilityException {
            super.access(callBack);
            // the data manager activates the account in a task of the main thread posted before this
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().onAccountSet();
                    }
                }
            });
        }
    }

    @Override
    protected AccessorFragment createAccessor() {
        // The accessor has to be a FoldersAccessor: folder and ad results land through it, and the
        // casts in onCreate and loadFolders rely on it.
        return new FoldersAccessor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailbox_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mSnackbarUpdater = new SnackbarUpdater((android.view.ViewGroup) findViewById(R.id.coordinator_layout),
                android.view.LayoutInflater.from(this), this);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(findViewById(R.id.drawer));
            }
        });
        ListView foldersList = (ListView) findViewById(R.id.folders_list);
        // Clicks from the adapter and from the list both show the folder. A folder change reported
        // by the adapter reloads the folder list.
        mFoldersAdapter = new MailFoldersAdapter2(this, new MailFoldersAdapter2.FolderClickListener<MailBoxFolderEntry>() {
            @Override
            public void onFolderClick(MailBoxFolderEntry folder) {
                showFolder(folder.getId());
            }
        }, new MailFoldersAdapter.FolderChangeListener() {
            @Override
            public void onFoldersChanged() {
                loadFolders();
            }
        });
        foldersList.setAdapter(mFoldersAdapter);
        foldersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MailBoxFolderEntry folder = mFoldersAdapter.getItem(position);
                showFolder(folder.getId());
            }
        });
        mAccounts = (Spinner) findViewById(R.id.accounts_spinner);
        mAccountsAdapter = new AccountSpinnerAdapter(this);
        mAccounts.setAdapter(mAccountsAdapter);
        selectActiveAccount();
        mAccounts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String login = mAccountsAdapter.getItem(position).getLogin();
                // Only acts when the login differs from the active one, so selection callbacks for
                // the active account do nothing.
                if (!login.equals(getDataManager().getActiveLogin())) {
                    // The chosen login replaces the intent, because the AccountEvent's completion
                    // rereads getIntent to decide what to show.
                    setIntent(createIntent(MailboxActivity.this).putExtra("account", login));
                    showIntentContent(getIntent());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mRecentSearches = (ListView) findViewById(R.id.recent_searches);
        mRecentSearchesAdapter = new RecentSearchesAdapter(this, new ArrayList<RecentMailboxSearch>());
        mRecentSearches.setAdapter(mRecentSearchesAdapter);
        mRecentSearches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecentMailboxSearch recent = mRecentSearchesAdapter.getSearchAt(position);
                // Reruns a remembered search with its stored search type.
                search(recent.getSearchText(), recent.getSearchType());
            }
        });
        // Only first creation reads the intent, so an account switch or folder it asks for is not
        // repeated after rotation.
        if (savedInstanceState == null) {
            showIntentContent(getIntent());
        } else {
            // the list fragment is restored by the fragment manager; the screen around it is not
            mFolderId = savedInstanceState.getLong("state_folder_id", MailBoxFolder.FOLDER_ID_INBOX);
            // Long.MIN_VALUE marks a thread, which has no folder to look up, so showFilters gets
            // null.
            MailBoxFolder folder = mFolderId == Long.MIN_VALUE ? null
                    : getDataManager().getFolder(new AccessCallBackHolder(null, null), mFolderId);
            showFilters(mFolderId, folder);
            int filterPosition = savedInstanceState.getInt("state_filter_position", 0);
            // Only positions above 0 are restored, and only when the folder has a filter list.
            if (mFiltersAdapter != null && filterPosition > 0) {
                mFiltersAdapter.setSelectedPosition(filterPosition);
                getSupportActionBar().setSelectedNavigationItem(filterPosition);
            }
            MailThreadRepresentation thread = getIntent().getParcelableExtra("thread_representation");
            // A thread's title comes back from the intent, which survives recreation.
            if (mFolderId == Long.MIN_VALUE && thread != null) {
                getSupportActionBar().setTitle(thread.getSubject());
            }
        }
        // Runs on every create, so the drawer is refilled after recreation too; it does nothing
        // without a current profile.
        loadFolders();
        sendAccessEvent(new LoadMyTargetAdsEvent((FoldersAccessor) getAccessor()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Long.MIN_VALUE is saved as it is, and onCreate reads it back as a thread.
        outState.putLong("state_folder_id", mFolderId);
        if (mFiltersAdapter != null) {
            outState.putInt("state_filter_position", mFiltersAdapter.getSelectedPosition());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored first so later reads of getIntent, such as after an account switch, see this
        // intent.
        setIntent(intent);
        showIntentContent(intent);
    }

    /**
     * The intent's account (from the launcher, a notification or the accounts of the drawer)
     * becomes the active one first.
     */
    private void showIntentContent(Intent intent) {
        // When no profile is found for the extra, the active account stays.
        MailboxProfile account = getDataManager().getAccount(intent.getStringExtra("account"));
        if (account != null && !account.getLogin().equals(getDataManager().getActiveLogin())) {
            AccountEvent event = new AccountEvent(this, account);
            // Returns here because the event's completion calls onAccountSet, which reruns this
            // method with the account now active. Example: a notification for b while a is active.
            // The first pass switches accounts; the second pass finds b active and shows the
            // content.
            getSimpleAccessor().access(event, event);
            return;
        }
        MailThreadRepresentation thread = intent.getParcelableExtra("thread_representation");
        if (thread != null) {
            mFolderId = Long.MIN_VALUE; // a thread: no folder names the screen
            showFragment(MailsFragment.newInstance(thread));
            showFilters(mFolderId, null);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(thread.getSubject());
            }
        } else if (intent.hasExtra("extra_meta_thread_folder")) {
            showFolder(intent.getLongExtra("extra_meta_thread_folder", MailBoxFolder.FOLDER_ID_INBOX));
        } else {
            showFolder(intent.getLongExtra("folder_id", MailBoxFolder.FOLDER_ID_INBOX));
        }
        // Read after the folder is shown, so closing the mail view leaves its folder behind it.
        MailViewFragment.HeaderInfo<?> mail = intent.getParcelableExtra(MailViewFragment.EXTRA_HEADER_INFO);
        if (mail != null) {
            // the notification of one new mail opens it over its folder
            startActivity(mail.getViewActivityIntent(this).setPackage(getPackageName()));
        }
    }

    private void onAccountSet() {
        // The spinner and the drawer follow the new account before the intent's content is shown
        // again.
        selectActiveAccount();
        loadFolders();
        showIntentContent(getIntent());
    }

    private void selectActiveAccount() {
        // A negative position, for a login not in the adapter, is stored but not selected on the
        // spinner.
        int position = mAccountsAdapter.findPositionByLogin(getDataManager().getActiveLogin());
        mAccountsAdapter.setSelectedPosition(position);
        if (position >= 0) {
            mAccounts.setSelection(position);
        }
    }

    private void loadFolders() {
        // Without a current profile there is nothing to load.
        if (getDataManager().getMailboxContext().getProfile() != null) {
            sendAccessEvent(new LoadFoldersEvent((FoldersAccessor) getAccessor(),
                    getDataManager().getMailboxContext().getProfile().getLogin()));
        }
    }

    private void showFolder(long folderId) {
        // Recorded first because the filter callbacks, search collapse and edit mode all read
        // mFolderId.
        mFolderId = folderId;
        showFragment(MailsFragment.newInstance(folderId));
        MailBoxFolder folder = getDataManager().getFolder(new ru.pelraro.mailbox.content.AccessCallBackHolder(null, null), folderId);
        // When the folder is not found, the name MailBoxFolder gives for the id is used, then the
        // app name.
        String name = folder != null ? folder.getName(this) : MailBoxFolder.getName(this, folderId);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(name != null ? name : getString(R.string.app_name));
            // showFilters uses the action bar without a check, so here it is only called inside
            // this one.
            showFilters(folderId, folder);
        }
        // The drawer closes whether the folder came from a drawer click or from the intent.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }
    }

    /**
     * A folder's list filter (all, unread, flagged, with attachments) takes the place of its title;
     * virtual folders and threads (ids below every folder's) keep the title.
     */
    private void showFilters(long folderId, MailBoxFolder folder) {
        ActionBar bar = getSupportActionBar();
        // Null for virtual ids, which keep the title in standard mode; a real folder gets list
        // mode with the title hidden.
        mFiltersAdapter = MailBoxFolder.isVirtual(folderId) ? null : new MailListFiltersAdapter(this, folder);
        bar.setDisplayShowTitleEnabled(mFiltersAdapter == null);
        bar.setNavigationMode(mFiltersAdapter == null ? ActionBar.NAVIGATION_MODE_STANDARD : ActionBar.NAVIGATION_MODE_LIST);
        if (mFiltersAdapter != null) {
            bar.setListNavigationCallbacks(mFiltersAdapter, new ActionBar.OnNavigationListener() {
                @Override
                public boolean onNavigationItemSelected(int position, long id) {
                    // The position check keeps a report of the item already selected from
                    // reloading the list.
                    if (position != mFiltersAdapter.getSelectedPosition()) {
                        mFiltersAdapter.setSelectedPosition(position);
                        Filter filter = mFiltersAdapter.getCurrentFilter();
                        // ALL uses the plain folder list; any other filter gets a filtered list of
                        // the same folder.
                        showFragment(filter == Filter.ALL ? MailsFragment.newInstance(mFolderId)
                                : MailsFragment.newInstance(mFolderId, filter));
                    }
                    return true;
                }
            });
        }
    }

    private void showFragment(MailsFragment fragment) {
        // commitAllowingStateLoss, because this also runs from callbacks such as the posted
        // account switch that may come after the state was saved; a change made then is not kept.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, TAG_MAILS).commitAllowingStateLoss();
    }

    private MailsFragment getMailsFragment() {
        return (MailsFragment) getSupportFragmentManager().findFragmentByTag(TAG_MAILS);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mailbox, menu);
        // The apps item follows mHasAppwall as last set by onAdsLoaded.
        menu.findItem(R.id.action_apps).setVisible(mHasAppwall);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Expanding the field shows the remembered searches without adding a new one.
                showRecentSearches(null);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                mRecentSearches.setVisibility(View.GONE);
                // Collapsing leaves search results by bringing back what mFolderId names: the
                // thread from the intent for Long.MIN_VALUE, otherwise the folder with its filter
                // reset.
                if (getMailsFragment() instanceof SearchMailsFragment) {
                    if (mFolderId == Long.MIN_VALUE) {
                        showFragment(MailsFragment.newInstance((MailThreadRepresentation) getIntent().getParcelableExtra("thread_representation")));
                    } else {
                        showFolder(mFolderId);
                    }
                }
                return true;
            }
        });
        SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    search(query, SearchMailsFragment.SearchType.TEXT);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning false leaves typing to the SearchView's default handling; only
                    // submit starts a search.
                    return false;
                }
            });
        }
        return true;
    }

    /**
     * Shows the results of a search in place of the list; the search is remembered.
     */
    private void search(String text, SearchMailsFragment.SearchType type) {
        showFragment(SearchMailsFragment.newInstance(text, type));
        RecentMailboxSearch recent = new RecentMailboxSearch();
        recent.setSearchText(text);
        recent.setSearchType(type);
        recent.setSearchDate(System.currentTimeMillis());
        // Remembering also hides the recent list, since the results now fill the screen.
        showRecentSearches(recent);
    }

    /**
     * Reads the remembered searches (after remembering the given one) into the list that the
     * opened search field shows, when there are any, while nothing is searched yet.
     */
    private void showRecentSearches(final RecentMailboxSearch remember) {
        if (remember != null) {
            // Hidden at once when a search was run, not only when the reply comes.
            mRecentSearches.setVisibility(View.GONE);
        }
        // The command is given the search to remember, if any, and its reply is handled on the
        // main thread.
        new RecentSearchesCommand(getApplicationContext(), remember).execute(RequestArbiter.fromContext(this))
                .observe(CommandExecutors.mainThread(), new DoneListener<AsyncDbHandler.CommonResponse<RecentMailboxSearch, Long>>() {
                    @Override
                    public void onDone(AsyncDbHandler.CommonResponse<RecentMailboxSearch, Long> response) {
                        // A null or failed reply leaves the list as it was.
                        if (response != null && !response.isFailed()) {
                            mRecentSearchesAdapter.setItems(response.getList());
                            // Visible only after a plain read with at least one entry. Expanding
                            // with three stored searches shows them, while a search that was just
                            // run keeps them hidden.
                            mRecentSearches.setVisibility(remember == null && !response.getList().isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_compose) {
            startActivity(WriteActivity.createIntent(this, WriteActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_apps) {
            startActivity(new Intent(this, AllAppsPromoActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_refresh) {
            MailsFragment fragment = getMailsFragment();
            if (fragment != null) {
                // Refresh goes to whichever list is shown, search results included.
                fragment.onRefresh();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        // Zero selected ends edit mode, and onDestroyActionMode then clears mActionMode.
        if (selectedCount == 0) {
            if (mActionMode != null) {
                mActionMode.finish();
            }
        } else {
            if (mActionMode == null) {
                // Started once and reused. startSupportActionMode can return null, so the title is
                // set only on a live mode.
                mActionMode = startSupportActionMode(new EditModeCallback());
            }
            if (mActionMode != null) {
                // The title is the count, e.g. 3 selected mails give "3".
                mActionMode.setTitle(String.valueOf(selectedCount));
            }
        }
    }

    /**
     * The actions on the selected mails.
     */
    private class EditModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.edit_mode, menu);
            // In the spam folder the same item means "not spam".
            if (MailBoxFolder.isSpam(mFolderId)) {
                menu.findItem(R.id.action_spam).setTitle(R.string.action_no_spam);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu is fixed once created.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            MailsFragment fragment = getMailsFragment();
            if (fragment == null) {
                return false;
            }
            // The selection is read at click time from the current list fragment.
            List<Object> selected = fragment.getSelectedItems();
            int id = item.getItemId();
            if (id == R.id.action_delete) {
                fragment.getEditModeController().moveToBin(selected);
            } else if (id == R.id.action_spam && MailBoxFolder.isSpam(fragment.getFolderId())) {
                fragment.getEditModeController().unspam(selected);
            } else if (id == R.id.action_spam) {
                fragment.getEditModeController().spam(selected);
            } else if (id == R.id.action_mark_read) {
                // Mark read clears the unread flag; mark unread sets it.
                fragment.getEditModeController().mark(MarkOperation.UNREAD_UNSET, selected);
            } else if (id == R.id.action_mark_unread) {
                fragment.getEditModeController().mark(MarkOperation.UNREAD_SET, selected);
            } else if (id == R.id.action_flag) {
                fragment.getEditModeController().mark(MarkOperation.FLAG_SET, selected);
            } else {
                return false;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cleared first so the next selection starts a new mode.
            mActionMode = null;
            MailsFragment fragment = getMailsFragment();
            // When the mode ends while mails are still selected, for example through the back
            // button, the selection is dropped. The check skips this when the end came from the
            // selection emptying.
            if (fragment != null && !fragment.getSelectedItems().isEmpty()) {
                fragment.clearSelection();
            }
        }
    }

    /**
     * "Mark all as read" of a plate: every loaded mail of the shown folder.
     */
    @Override
    public void onDialogResult(RequestCode requestCode, int resultCode, Intent data) {
        MailsFragment fragment = getMailsFragment();
        if (requestCode == RequestCode.MARK_ALL_AS_READ && resultCode == RESULT_OK && fragment != null) {
            // Runs the fragment's mark-all listener directly with no view, as if its button had
            // been pressed.
            fragment.createMarkAllListener(MarkOperation.UNREAD_UNSET, null).onClick(null);
        }
    }

    @Override
    public boolean showSnackbar(String message, BaseAppReporter.Period period) {
        // Snackbars go to the coordinator layout built in onCreate.
        mSnackbarUpdater.show(message, period.getSnackbarValue());
        return true;
    }

    @Override
    public void onFolderLoginCancelled(MailBoxFolder folder) {
        // After the processor hears of it, the screen falls back to the inbox so the protected
        // folder does not stay shown.
        super.onFolderLoginCancelled(folder);
        showFolder(MailBoxFolder.FOLDER_ID_INBOX);
    }

    @Override
    public void onFolderLoginDenied() {
        // A wrong password also returns to the inbox, after the processor has been told.
        super.onFolderLoginDenied();
        showFolder(MailBoxFolder.FOLDER_ID_INBOX);
    }
}

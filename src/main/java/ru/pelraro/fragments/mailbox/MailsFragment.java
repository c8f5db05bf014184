/*
 * Shows a mail list and chooses, from its arguments and the threads setting, which controller
 * fills it: one thread's messages, a filtered or virtual folder search, a thread list or a plain
 * folder's messages. applyController is the one place a controller is swapped. It tears down the
 * old controller, clears the selection and marks the promo (plate and banners) pending until
 * loadPromo runs on resume. A swipe refreshes through the controller's headers accessor, and the
 * controller's callbacks toggle the spinner and place meta threads. Quick-action and selection
 * listeners find items in the adapter and hand them to the EditModeController, whose results come
 * back through handleActivityResult.
 */
package ru.pelraro.fragments.mailbox;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.fragments.adapter.AdapterEventListeners;
import ru.pelraro.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.mailbox.ChangeNotifier;
import ru.pelraro.mailbox.MailboxItemSource;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.AdsSyncCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.cmd.database.BannersAdvertisingContentInfo;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.mailbox.content.Permission;
import ru.pelraro.mailbox.content.folders.BaseMessagesController;
import ru.pelraro.mailbox.content.folders.MailItemsController;
import ru.pelraro.mailbox.content.folders.OrdinaryFolderController;
import ru.pelraro.mailbox.content.folders.ThreadMessagesController;
import ru.pelraro.mailbox.content.folders.ThreadsController;
import ru.pelraro.mailbox.content.folders.VirtualFolderController;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.share.NewMailParameters;
import ru.pelraro.sound.SoundService;
import ru.pelraro.sound.Sounds;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.writemail.DraftActivity;
import ru.pelraro.ui.writemail.WriteActivity;

/**
 * The message list of a folder, a thread, a meta-thread folder or a virtual folder: it picks the
 * controller for it, refreshes on pull, opens the tapped item and runs the operations on the
 * selection with their undo.
 */
public class MailsFragment extends MailboxFragment<HeadersEvent.AdapterSource<?>>
        implements BaseMessagesController.OnRefreshControllerCallback, MailboxItemSource, SwipeRefreshLayout.OnRefreshListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Bundle keys. A fragment from these factories carries either a folder id, optionally with a
     * filter, or a thread; createController checks the thread first.
     */
    private static final String ARG_FOLDER_ID = "folder_id";
    private static final String ARG_THREAD = "thread_representation";
    private static final String ARG_FILTER = "filter";

    private SwipeRefreshLayout mRefreshLayout;
    private MailItemsController<?> mController;
    private EditModeController mEditModeController;
    /**
     * Selected items keyed by themselves. LinkedHashMap keeps tap order for getSelectedItems, and
     * a second put of the same item adds nothing, so size counts distinct items.
     */
    private final Map<Object, Object> mSelection = new LinkedHashMap<>();
    /**
     * True from the moment a controller is applied until loadPromo runs. onResume runs it after
     * making the shown folder current, which the plates' rules read.
     */
    private boolean mPromoPending;

    public static MailsFragment newInstance(long folderId) {
        Bundle args = new Bundle();
        args.putLong(ARG_FOLDER_ID, folderId);
        MailsFragment fragment = new MailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The folder's mail that its list filter lets through.
     */
    public static MailsFragment newInstance(long folderId, Filter filter) {
        // Adds the filter to the bundle the folder factory made; Filter must be Serializable to go
        // in it.
        MailsFragment fragment = newInstance(folderId);
        fragment.getArguments().putSerializable(ARG_FILTER, filter);
        return fragment;
    }

    public static MailsFragment newInstance(MailThreadRepresentation thread) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_THREAD, thread);
        MailsFragment fragment = new MailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public long getFolderId() {
        // Without a folder id, as with the thread factory, this returns the inbox id.
        return getArguments().getLong(ARG_FOLDER_ID, MailBoxFolder.FOLDER_ID_INBOX);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mails_fragment, container, false);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRefreshLayout.setOnRefreshListener(this);
        // Created with the view, because every controller that createController builds takes it.
        mEditModeController = new EditModeController(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built only after createView, since the controllers take mRefreshLayout and
        // mEditModeController.
        applyController(createController());
        // Registered here and unregistered in onDestroyView, so setting changes are heard only
        // while the view exists.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * The threads setting saved (its screen, the threads plate, the server's value): a folder's
     * list that no longer matches it is built again the other way.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Every key lands here, but only folder lists that can take either form are rebuilt;
        // thread and virtual-folder controllers stay. Example: threads turned off while a
        // ThreadsController is shown make isThreadsShown false while the instanceof test is true.
        // They differ, so an OrdinaryFolderController replaces it.
        if ((mController instanceof ThreadsController || mController instanceof OrdinaryFolderController)
                && isThreadsShown() != mController instanceof ThreadsController) {
            applyController(createController());
            // When the fragment is paused, the promo stays pending and onResume loads it after
            // setting the current folder.
            if (isResumed()) {
                loadPromo();
            }
        }
    }

    /**
     * The shown folder becomes the data manager's current one: operations on the list's threads
     * take it as their source folder.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Skipped for a thread's messages, whose absent folder id would read as the inbox.
        if (getArguments().getParcelable(ARG_THREAD) == null && getDataManager().getMailboxContext() instanceof BaseMailboxContext) {
            ((BaseMailboxContext) getDataManager().getMailboxContext()).setFolder(getFolderId());
        }
        if (mPromoPending) {
            loadPromo();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the controller is dropped, so a later preference change cannot
        // rebuild a list for a view that is gone.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        // Passing null tears the controller down and leaves mPromoPending false.
        applyController(null);
        super.onDestroyView();
    }

    protected View getContentView() {
        View view = getView();
        // When there is no view yet, or no longer one, the base class's content view is used.
        return view != null ? view.findViewById(R.id.coordinator_layout) : super.getContentView();
    }

    /**
     * Thread messages, a thread list when the mailbox shows threads, a virtual folder's search (or
     * a folder's, kept to its list filter), or the messages of an ordinary folder.
     */
    protected MailItemsController<?> createController() {
        // Each controller gets a new ChangeNotifier over this fragment as its item source.
        MailboxItemSource itemSource = new ChangeNotifier(this);
        MailThreadRepresentation thread = getArguments().getParcelable(ARG_THREAD);
        if (thread != null) {
            return new ThreadMessagesController(this, mRefreshLayout, this, itemSource, mEditModeController, thread, this);
        }
        long folderId = getFolderId();
        MailBoxFolder folder = findFolder(folderId);
        Filter filter = (Filter) getArguments().getSerializable(ARG_FILTER);
        // A filter sends even a real folder down the search path: the search is scoped to the
        // folder, then narrowed by the filter.
        if (MailBoxFolder.isVirtual(folderId) || filter != null) {
            MailboxSearch search = new MailboxSearch();
            search.setMailBoxFolder(folder);
            if (filter != null) {
                filter.applyTo(search);
            }
            return new VirtualFolderController(this, mRefreshLayout, this, itemSource,
                    SearchPlaceholderDecoration.forVirtualNoMails(), search, mEditModeController, this);
        }
        // For the remaining folders, the threads feature and setting decide between a thread list
        // and plain messages.
        if (isThreadsShown()) {
            return new ThreadsController(this, mRefreshLayout, itemSource, this, mEditModeController, folder, this);
        }
        return new OrdinaryFolderController(getActivity(), this, mRefreshLayout, itemSource, this, mEditModeController,
                folder, this, getActivity());
    }

    private boolean isThreadsShown() {
        CommonDataManager dataManager = getDataManager();
        // Both must hold: the mailbox context supports THREADS and the thread preference is on.
        return dataManager.getMailboxContext().isFeatureSupported(MailFeature.THREADS)
                && ThreadPreferenceActivity.isThreadsEnabled(getActivity());
    }

    private MailBoxFolder findFolder(long folderId) {
        // Looked up with a holder that has no callbacks. When the data manager returns null, a new
        // MailBoxFolder built from the id alone is used, so callers never get null.
        MailBoxFolder folder = getDataManager().getFolder(new AccessCallBackHolder(null, null), folderId);
        return folder != null ? folder : new MailBoxFolder(null, folderId);
    }

    private void applyController(MailItemsController<?> controller) {
        if (mController != null) {
            // Teardown order: a pending HeadersEventReceiver is cancelled, header observing stops,
            // and only then is the controller destroyed.
            if (mController.getReceiver() instanceof HeadersEventReceiver) {
                ((HeadersEventReceiver<?>) mController.getReceiver()).cancel();
            }
            mController.getHeadersAccessor().stopObserving();
            mController.destroy();
        }
        mController = controller;
        // Selected items belonged to the old list, so they are dropped with it.
        mSelection.clear();
        // A new list has no plate or banners yet; with null, nothing is pending.
        mPromoPending = mController != null;
        if (mController != null) {
            mController.onControllerApplied();
        }
    }

    /**
     * A new list gets its plate and banners once its folder is the current one (the plates' rules
     * read it).
     */
    private void loadPromo() {
        AdapterEventListeners listeners = getListeners();
        // Cleared before the checks, so a missing listener does not leave the promo pending; the
        // next applyController sets the flag again.
        mPromoPending = false;
        if (listeners != null) {
            listeners.onReload();
            // With ads on, SyncAdsEvent runs and then LoadBannersEvent through onAccessEvent; with
            // ads off, the list is told they are disabled.
            if (AdsAvailability.isAdsEnabled(getActivity())) {
                onAccessEvent(new SyncAdsEvent(this));
            } else {
                listeners.onAdsDisabled();
            }
        }
    }

    private AdapterEventListeners getListeners() {
        // Null while no controller is applied; the adapter source's listeners are cast to
        // AdapterEventListeners.
        return mController != null ? (AdapterEventListeners) mController.getEndlessAdapter().getSource().getListeners() : null;
    }

    /**
     * The folder list's banners go to the list, which places them by their settings.
     */
    void onBannersLoaded(List<?> contents) {
        AdapterEventListeners listeners = getListeners();
        // Only the first content is passed on, and an empty result leaves the list as it is.
        if (listeners != null && !contents.isEmpty()) {
            listeners.onBannersContentLoaded((BannersContent) contents.get(0));
        }
    }

    /**
     * The ad configuration is synced with the server; the stored one serves when that fails.
     */
    private static class SyncAdsEvent extends FragmentAccessEvent<MailsFragment> {
        private static final long serialVersionUID = 2315063214977154401L;

        SyncAdsEvent(MailsFragment fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            getDataManagerOrThrow().submitRequest(new AdsSyncCommand(getAppContextOrThrow()), this);
        }

        @Override
        public void onComplete(@NonNull MailsFragment fragment, Command command) {
            fragment.onAccessEvent(new LoadBannersEvent(fragment));
        }
    }

    private static class LoadBannersEvent extends FragmentAccessEvent<MailsFragment> {
        private static final long serialVersionUID = -3981547034417925519L;

        LoadBannersEvent(MailsFragment fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // Refreshes banners for the FOLDER location, with the given holder as access callback
            // and this event as complete listener.
            getDataManagerOrThrow().getAdsManager().refresh(new BannersAdvertisingContentInfo(Advertising.Location.FOLDER))
                    .withAccessCallBack(holder)
                    .withCompleteListener(this)
                    .load();
        }

        @Override
        public void onComplete(@NonNull MailsFragment fragment, Command command) {
            Object result = command.getResult();
            // Anything other than a CommonResponse with a list is ignored, so a failed load adds
            // no banners.
            if (result instanceof AsyncDbHandler.CommonResponse && ((AsyncDbHandler.CommonResponse<?, ?>) result).getList() != null) {
                fragment.onBannersLoaded(((AsyncDbHandler.CommonResponse<?, ?>) result).getList());
            }
        }
    }

    @Override
    public void onFolderLoginCancelled(MailBoxFolder folder) {
        // Only a host implementing MailItemsCallback hears of a cancelled folder login.
        if (getActivity() instanceof MailItemsCallback) {
            ((MailItemsCallback) getActivity()).onFolderLoginCancelled(folder);
        }
    }

    @Override
    public HeadersEvent.AdapterSource<?> getReceiver() {
        // Null before onActivityCreated and after onDestroyView.
        return mController != null ? mController.getReceiver() : null;
    }

    @Override
    public void onRefresh() {
        // A swipe with no controller does nothing, and no refresh callback turns the spinner off
        // in that case.
        if (mController != null) {
            mController.getHeadersAccessor().refresh();
        }
    }

    @Override
    public void onRefreshHeadersStarted() {
        mRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onRefreshHeadersComplete() {
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * New headers of the inbox's threads: its meta threads are read again (they came with the
     * threads), which tells onUpdateMetaThreads.
     */
    @Override
    public void onUpdateHeadersComplete(List messages) {
        // Example: a ThreadsController on the inbox asks the meta-thread manager to read them
        // again. Any other list calls onUpdateMetaThreads directly, which then passes an empty
        // list.
        if (showsMetaThreads()) {
            getDataManager().getMetaThreadManager().getMetaThreads();
        } else {
            onUpdateMetaThreads();
        }
    }

    /**
     * The cached meta threads go among the inbox's threads by date: each after the items newer
     * than it.
     */
    @Override
    public void onUpdateMetaThreads() {
        if (mController == null) {
            return;
        }
        // Lists other than the inbox's threads get an empty list, so the adapter is told there are
        // no meta threads.
        List<MetaThread> metaThreads = showsMetaThreads()
                ? getDataManager().getMetaThreadManager().getMetaThreadsFromCache() : new ArrayList<MetaThread>();
        // Newest first, the same order as the list.
        Collections.sort(metaThreads, new java.util.Comparator<MetaThread>() {
            @Override
            public int compare(MetaThread first, MetaThread second) {
                return Long.compare(second.getDate(), first.getDate());
            }
        });
        List<?> items = mController.getMailsAdapter().getItems();
        List<Integer> positions = new ArrayList<>();
        // Each position is the number of items at the top that are strictly newer than the meta
        // thread. Example: items dated 30, 20, 10 and a meta thread dated 20 give position 1; the
        // item at 20 is not newer, so the meta thread goes before it.
        for (MetaThread metaThread : metaThreads) {
            int position = 0;
            // Every adapter item is read as a MailItem here.
            while (position < items.size() && ((MailItem<?>) items.get(position)).getDate().getTime() > metaThread.getDate()) {
                position++;
            }
            positions.add(position);
        }
        AdapterEventListeners listeners = getListeners();
        if (listeners != null) {
            // The positions index the item list as it is now, and its size goes with them.
            listeners.onMetaThreadsLoaded(metaThreads, positions, items.size());
        }
    }

    private boolean showsMetaThreads() {
        // Meta threads belong only to the inbox's thread list.
        return mController instanceof ThreadsController && getFolderId() == MailBoxFolder.FOLDER_ID_INBOX;
    }

    // --- the list's items ---

    @Override
    @SuppressWarnings("unchecked")
    public void onItemClick(MailItem<?> item) {
        // Taps that arrive with no controller, or after the fragment has left its activity, are
        // ignored.
        if (mController == null || getActivity() == null) {
            return;
        }
        // The raw cast lets the wildcard controller take the item; hence the unchecked
        // suppression.
        MailViewFragment.HeaderInfo<?> headerInfo = ((MailItemsController) mController).getHeaderInfoFromItem(item);
        if (MailBoxFolder.isDraft(getFolderId())) {
            // A draft opens for editing.
            startActivity(WriteActivity.createIntent(getActivity(), DraftActivity.class).putExtra("extra_new_mail_params",
                    new NewMailParameters.Builder().setAccount(headerInfo.getAccountName())
                            .setSourceMessageId(headerInfo.getMailMessageId()).build()));
            return;
        }
        // setPackage keeps the view intent inside this app, and the result returns under
        // READ_MAIL.
        Intent intent = headerInfo.getViewActivityIntent(getActivity()).setPackage(getActivity().getPackageName());
        startActivityWithCode(intent, RequestCode.READ_MAIL);
    }

    @Override
    public boolean onItemSelectionChanged(QuickActionsAdapter.SelectableItem item, boolean selected) {
        Object value = item.getItem();
        if (selected) {
            // Selecting plays the select sound; deselecting is silent.
            mSelection.put(value, value);
            SoundService.from(getActivity()).play(Sounds.getSelectSound());
        } else {
            mSelection.remove(value);
        }
        // The host gets the new count after every change, including a drop to zero.
        if (getActivity() instanceof SelectionHost) {
            ((SelectionHost) getActivity()).onSelectionChanged(mSelection.size());
        }
        // True while at least one item is selected.
        return !mSelection.isEmpty();
    }

    /**
     * Screen that shows the edit-mode actions while items are selected.
     */
    public interface SelectionHost {
        void onSelectionChanged(int selectedCount);
    }

    public List<Object> getSelectedItems() {
        // A copy, so callers can change it without touching the selection.
        return new ArrayList<>(mSelection.keySet());
    }

    protected android.support.v4.widget.SwipeRefreshLayout getRefreshLayout() {
        return mRefreshLayout;
    }

    public EditModeController getEditModeController() {
        return mEditModeController;
    }

    public void clearSelection() {
        // Unlike deselecting items one at a time, this also turns the adapter's edit mode off and
        // reports zero to the host.
        mSelection.clear();
        if (mController != null) {
            mController.getMailsAdapter().onEditModeChanged(false);
        }
        if (getActivity() instanceof SelectionHost) {
            ((SelectionHost) getActivity()).onSelectionChanged(0);
        }
    }

    private List<Object> findItem(Comparable<?> itemId) {
        if (mController != null) {
            for (Object item : mController.getMailsAdapter().getItems()) {
                // Items match by id equality; a null id matches nothing and yields an empty list.
                if (itemId != null && itemId.equals(((MailItem<?>) item).getId())) {
                    return Collections.singletonList(item);
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * The item is looked up on click, not when the listener is made. A listener that outlives a
     * list change acts on the current item with that id, or does nothing once it is gone.
     */
    private View.OnClickListener createListener(final Comparable<?> itemId, final ItemAction action) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> items = findItem(itemId);
                if (!items.isEmpty()) {
                    action.run(items);
                }
            }
        };
    }

    private interface ItemAction {
        void run(List<Object> items);
    }

    @Override
    public View.OnClickListener createMarkListener(final MarkOperation op, Comparable<?> itemId) {
        return createListener(itemId, new ItemAction() {
            @Override
            public void run(List<Object> items) {
                mEditModeController.mark(op, items);
            }
        });
    }

    @Override
    public View.OnClickListener createMarkAllListener(final MarkOperation op, Comparable<?> itemId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks every item in the adapter at click time; the item id is not used.
                if (mController != null) {
                    mEditModeController.mark(op, new ArrayList<Object>(mController.getMailsAdapter().getItems()));
                }
            }
        };
    }

    @Override
    public View.OnClickListener createSpamListener(Comparable<?> itemId) {
        return createListener(itemId, new ItemAction() {
            @Override
            public void run(List<Object> items) {
                // In the spam folder, the same action takes the items out of spam.
                if (MailBoxFolder.isSpam(getFolderId())) {
                    mEditModeController.unspam(items);
                } else {
                    mEditModeController.spam(items);
                }
            }
        });
    }

    @Override
    public View.OnClickListener createDeleteListener(Comparable<?> itemId) {
        return createListener(itemId, new ItemAction() {
            @Override
            public void run(List<Object> items) {
                mEditModeController.moveToBin(items);
            }
        });
    }

    @Override
    public View.OnClickListener createArchiveListener(Comparable<?> itemId) {
        return createListener(itemId, new ItemAction() {
            @Override
            public void run(List<Object> items) {
                mEditModeController.move(MailBoxFolder.FOLDER_ID_ARCHIVE, items);
            }
        });
    }

    @Override
    public View.OnClickListener createMoveListener(Comparable<?> itemId) {
        return createListener(itemId, new ItemAction() {
            @Override
            public void run(List<Object> items) {
                // Held until the folder dialog answers through handleActivityResult with
                // MOVE_TO_FOLDER.
                mPendingMove = items;
                ru.pelraro.ctrl.dialogs.FolderSelectionDialog dialog = FolderDialogFactory.createDialog(
                        getDataManager().getMailboxContext().getProfile().getLogin(), R.string.action_move_to_folder, getFolderId());
                dialog.setTarget(MailsFragment.this, RequestCode.MOVE_TO_FOLDER);
                // commitAllowingStateLoss lets the dialog be added even after the state is saved,
                // in which case it can be lost on restore.
                getFragmentManager().beginTransaction().add(dialog, "FOLDER_SELECTION_DIALOG").commitAllowingStateLoss();
            }
        });
    }

    /**
     * Items waiting for the folder dialog's choice; null when no move is pending.
     */
    private List<Object> mPendingMove;

    @Override
    public View.OnClickListener createFlagListener(Comparable<?> itemId) {
        return createListener(itemId, new ItemAction() {
            @Override
            public void run(List<Object> items) {
                // Only the single found item is read. A flagged one has its flag cleared; an
                // unflagged one, or any other item type, has it set.
                Object item = items.get(0);
                boolean flagged = item instanceof MailThreadRepresentation ? ((MailThreadRepresentation) item).isFlagged()
                        : item instanceof ru.pelraro.mailbox.content.MailMessage && ((ru.pelraro.mailbox.content.MailMessage) item).isFlagged();
                mEditModeController.mark(flagged ? MarkOperation.FLAG_UNSET : MarkOperation.FLAG_SET, items);
            }
        });
    }

    /**
     * An operation is done: a move's dialog closes, its undo is offered here, the selection ends;
     * a picked folder starts the pending move.
     */
    @Override
    public void handleActivityResult(RequestCode requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without data, changes nothing, and a pending move stays
        // pending.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == RequestCode.MOVE_TO_FOLDER && mPendingMove != null) {
            // The picked folder comes in the folder_id extra; without it, the inbox is used.
            mEditModeController.move(data.getLongExtra("folder_id", MailBoxFolder.FOLDER_ID_INBOX), mPendingMove);
            mPendingMove = null;
            return;
        }
        // Any other OK result counts as a finished operation: close the dialog, offer undo, end
        // the selection, then re-read the headers.
        mEditModeController.closeMoveDialog();
        handleUndoIntent(data);
        clearSelection();
        if (mController != null) {
            mController.getHeadersAccessor().update();
        }
    }

    /**
     * Whether the app may still ask for a permission the user has not granted.
     */
    public static class PermissionChecker {
        private final Activity mActivity;
        private final Permission mPermission;

        public PermissionChecker(Activity activity, Permission permission) {
            mActivity = activity;
            mPermission = permission;
        }

        public boolean isRequestNeeded() {
            // True only when the permission is not granted and can still be requested.
            return !mPermission.isGranted(mActivity) && !mPermission.cannotBeRequested(mActivity);
        }
    }

    /**
     * Asks for one permission on behalf of a screen that is no fragment of the list.
     */
    public static class PermissionRequester {
        private final FragmentActivity mActivity;
        private final Permission mPermission;

        public PermissionRequester(FragmentActivity activity, Permission permission) {
            mActivity = activity;
            mPermission = permission;
        }

        /**
         * @param flags request flags; none is defined, callers pass 0
         */
        public void request(int flags) {
            // The result returns to the activity under REQUEST_PERMISSIONS.
            mPermission.request(mActivity, RequestCode.REQUEST_PERMISSIONS);
        }
    }
}

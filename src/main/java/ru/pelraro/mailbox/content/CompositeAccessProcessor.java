/*
 * Bundles eight specialised access processors behind one object whose host type extends all of
 * their host interfaces. The constructor registers each processor under an ErrorState. setHost,
 * notifyHostStateChanged and clear run on this object first and then on each child in registration
 * order. Visited access events are routed by their error state to the matching child's callback
 * queue. Each denial, result and folder-login callback is forwarded to the single child that
 * handles that case.
 */
package ru.pelraro.mailbox.content;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import ru.pelraro.ui.FolderLoginListener;

public class CompositeAccessProcessor extends AccessProcessor<CompositeAccessProcessor.HostComposition> implements
        AccessStateVisitorAcceptor.Visitor, AccessibilityErrorDelegate, FolderLoginListener {

    /**
     * Extending every child's Host interface lets setHost hand one object to all eight children.
     */
    public interface HostComposition extends AccessibilityExceptionProcessor.Host, ActivityResumedAccessProcessor.Host, AuthAccessProcessor.Host,
            DataManagerAccessProcessor.Host, FolderAccessProcessor.Host, FolderResolveProcessor.Host, PermissionAccessProcessor.Host, PinAccessProcessor.Host {
    }

    private static final long serialVersionUID = 9085024615236691742L;

    private final PermissionAccessProcessor mPermissionAccessProcessor = new PermissionAccessProcessor();
    private final PinAccessProcessor mPinAccessProcessor = new PinAccessProcessor();
    private final FolderAccessProcessor mFolderAccessProcessor = new FolderAccessProcessor();
    private final AuthAccessProcessor mAuthAccessProcessor = new AuthAccessProcessor();
    private final DataManagerAccessProcessor mDataManagerAccessProcessor = new DataManagerAccessProcessor();
    private final ActivityResumedAccessProcessor mActivityResumedAccessProcessor = new ActivityResumedAccessProcessor();
    private final AccessibilityExceptionProcessor mAccessibilityExceptionProcessor = new AccessibilityExceptionProcessor();
    private final FolderResolveProcessor mFolderResolveProcessor = new FolderResolveProcessor();

    /**
     * The list fixes the order of lifecycle fan-out. The map routes visited events by error state.
     * It is a Hashtable, so looking up a null state throws NullPointerException.
     */
    private final List<AccessProcessor<? super HostComposition>> mAllProcessors = new ArrayList<AccessProcessor<? super HostComposition>>();
    private final Map<AccessStateVisitorAcceptor.ErrorState, AccessProcessor<?>> mTrackingMap = new Hashtable<AccessStateVisitorAcceptor.ErrorState, AccessProcessor<?>>();

    /**
     * Each state gets a distinct processor. Registering a state twice would overwrite its map
     * entry but add the processor to the list a second time.
     */
    public CompositeAccessProcessor() {
        registerProcessor(AccessStateVisitorAcceptor.ErrorState.DM_ACCESS_DENIED, mDataManagerAccessProcessor);
        registerProcessor(AccessStateVisitorAcceptor.ErrorState.PERMISSION_ACCESS_DENIED, mPermissionAccessProcessor);
        registerProcessor(AccessStateVisitorAcceptor.ErrorState.PIN_ACCESS_DENIED, mPinAccessProcessor);
        registerProcessor(AccessStateVisitorAcceptor.ErrorState.AUTH_ACCESS_DENIED, mAuthAccessProcessor);
        registerProcessor(AccessStateVisitorAcceptor.ErrorState.FOLDER_ACCESS_DENIED, mFolderAccessProcessor);
        registerProcessor(AccessStateVisitorAcceptor.ErrorState.ACTIVITY_NOT_RESUMED, mActivityResumedAccessProcessor);
        registerProcessor(AccessStateVisitorAcceptor.ErrorState.FOLDER_NOT_RESOLVED, mFolderResolveProcessor);
        registerProcessor(AccessStateVisitorAcceptor.ErrorState.UNRECOVERABLE_ACCESS_ERROR, mAccessibilityExceptionProcessor);
    }

    /**
     * Both collections are filled together, so every processor that can receive events also
     * receives setHost, notifyHostStateChanged and clear.
     */
    private void registerProcessor(AccessStateVisitorAcceptor.ErrorState errorState, AccessProcessor<? super HostComposition> processor) {
        mAllProcessors.add(processor);
        mTrackingMap.put(errorState, processor);
    }

    @Override
    public void setHost(HostComposition host) {
        // The composite's own state is set before the children, so a child sees the host only
        // after the parent does.
        super.setHost(host);
        for (AccessProcessor<? super HostComposition> processor : mAllProcessors) {
            processor.setHost(host);
        }
    }

    @Override
    public void notifyHostStateChanged() {
        super.notifyHostStateChanged();
        // Each child is told about the host change in the same order it was registered.
        for (AccessProcessor<? super HostComposition> processor : mAllProcessors) {
            processor.notifyHostStateChanged();
        }
    }

    @Override
    public void clear() {
        super.clear();
        // Clears every child, including pending folder access, unlike cancelFolderAccess, which
        // clears only the folder processor.
        for (AccessProcessor<? super HostComposition> processor : mAllProcessors) {
            processor.clear();
        }
    }

    @Override
    public void onAccessEventVisited(AccessEvent event, AccessStateVisitorAcceptor.ErrorState state) {
        // A state with no registered processor is dropped without notice.
        AccessProcessor<?> processor = mTrackingMap.get(state);
        if (processor != null) {
            // The event is queued on that processor to be handled later rather than acted on here.
            processor.addAccessCallback(event);
        }
    }

    @Override
    public void onAuthAccessDenied(AccessCallBack activity, MailboxProfile profile) {
        mAuthAccessProcessor.onAuthAccessDenied(activity, profile);
    }

    @Override
    public void onFolderAccessDenied(AccessCallBack activity, MailBoxFolder folder) {
        mFolderAccessProcessor.onFolderAccessDenied(activity, folder);
    }

    @Override
    public void onPinAccessDenied(AccessCallBack activity) {
        mPinAccessProcessor.onPinAccessDenied(activity);
    }

    @Override
    public void onPermissionDenied(AccessCallBack activity, List<Permission> permissions) {
        mPermissionAccessProcessor.onPermissionDenied(activity, permissions);
    }

    @Override
    public void onDataManagerNotReady(AccessCallBack activity, DataManager cause) {
        mDataManagerAccessProcessor.onDataManagerNotReady(activity, cause);
    }

    @Override
    public void onAccessibilityException(AccessCallBack activity) {
        mAccessibilityExceptionProcessor.onAccessibilityException(activity);
    }

    @Override
    public void onActivityNotResumed(AccessCallBack activity) {
        mActivityResumedAccessProcessor.onActivityNotResumed(activity);
    }

    @Override
    public void onCannotResolveFolder(AccessCallBack activity, long newFolderId) {
        // Only the folder id is passed on. The activity argument is not used.
        mFolderResolveProcessor.onCannotResolveFolder(newFolderId);
    }

    public void onPinActivityResult(int result) {
        // Completes the PIN flow that onPinAccessDenied started, by passing on the raw activity
        // result code.
        mPinAccessProcessor.onPinActivityResult(result);
    }

    public void onPermissionGrantedResult(boolean permissionGranted) {
        // Completes the permission flow that onPermissionDenied started.
        mPermissionAccessProcessor.onPermissionGrantedResult(permissionGranted);
    }

    public void onActivityResumed() {
        // Lets the resumed-state processor act on callbacks that were queued while the activity
        // was not resumed.
        mActivityResumedAccessProcessor.onActivityResumed();
    }

    @Override
    public void onFolderLoginCancelled(MailBoxFolder folder) {
        mFolderAccessProcessor.onFolderLoginCancelled(folder);
    }

    @Override
    public void onFolderLoginCompleted() {
        mFolderAccessProcessor.onFolderLoginCompleted();
    }

    @Override
    public void onFolderLoginDenied() {
        mFolderAccessProcessor.onFolderLoginDenied();
    }

    /**
     * True while the folder processor still holds queued actions.
     */
    public boolean hasPendingFolderAccessEvents() {
        return mFolderAccessProcessor.hasPendingActions();
    }

    /**
     * Drops only the folder processor's pending state. The other processors keep theirs.
     */
    public void cancelFolderAccess() {
        mFolderAccessProcessor.clear();
    }
}

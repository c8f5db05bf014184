/*
 * Takes the accessor from a BaseMailActivity host when attached and keeps a DetachableWatcher tied
 * to the fragment's lifecycle: attached with the saved bundle in onCreate, saved in
 * onSaveInstanceState, detached in onDestroy. runEvent registers each event with the watcher
 * before handing it to the accessor, and onDetachable removes it again. Once the activity exists,
 * the watcher's events are shown to the activity's access processor as a visitor.
 */
package ru.pelraro.fragments.mailbox;

import android.app.Activity;
import android.os.Bundle;

import ru.pelraro.mailbox.content.AccessStateVisitorAcceptor;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegateFactory;
import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.Detachable;
import ru.pelraro.mailbox.content.DetachableWatcher;
import ru.pelraro.mailbox.content.SimpleAccessor;
import ru.pelraro.mailbox.content.SingleDetach;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Fragment that access events target: it keeps its events across detach and recreation and runs
 * them through the host activity's accessor; the host activity resolves access denials.
 */
@LogConfig(logLevel = Level.D, logTag = "AccessibleFragment")
public abstract class AccessibleFragment extends PermissionFragment
        implements AccessEventHandler, AccessibilityErrorDelegateFactory, AccessStateVisitorAcceptor {

    private static final Log LOG = Log.getLog(AccessibleFragment.class);

    private final DetachableWatcher<AccessibleFragment> mDetachableWatcher = new DetachableWatcher<>();
    /**
     * Null until attached to a BaseMailActivity; while it is null runEvent drops every event.
     */
    private SimpleAccessor mAccessor;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BaseMailActivity) {
            mAccessor = ((BaseMailActivity) activity).getSimpleAccessor();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The watcher is attached here with the saved bundle, before onActivityCreated lets the
        // access processor visit its events.
        mDetachableWatcher.attach(this, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Events restored with the fragment go back to the processor of the error they wait on.
        if (getActivity() instanceof BaseMailActivity) {
            acceptVisitor(((BaseMailActivity) getActivity()).getAccessProcessor());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the watcher's events into the bundle that attach reads back in onCreate.
        mDetachableWatcher.save(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDetachableWatcher.detach();
    }

    @Override
    public void onAccessEvent(BaseAccessEvent event) {
        runEvent(event, new SingleDetach.False());
    }

    /**
     * Registers the event so it survives recreation, then runs it; events arriving while detached
     * are dropped.
     */
    @SuppressWarnings("unchecked")
    protected void runEvent(BaseAccessEvent event, SingleDetach singleDetach) {
        if (getActivity() == null || mAccessor == null) {
            LOG.w("Event '" + event + "' tries to be executed while fragment '" + this + "' is detached from activity");
            return;
        }
        // The event is registered before it runs, and addOrThrow may throw, which stops it from
        // running at all.
        mDetachableWatcher.addOrThrow(event, singleDetach, event.isRecoverable());
        // The event is passed twice, as the event and as its own callback.
        mAccessor.access(event, event);
    }

    @Override
    public void onDetachable(Detachable detachable) {
        mDetachableWatcher.remove(detachable);
    }

    @Override
    public AccessibilityErrorDelegate createDelegate() {
        // The host activity must implement AccessibilityErrorDelegate, or the cast throws
        // ClassCastException; while detached this returns null.
        return (AccessibilityErrorDelegate) getActivity();
    }

    @Override
    public void acceptVisitor(Visitor visitor) {
        mDetachableWatcher.acceptVisitor(visitor);
    }
}

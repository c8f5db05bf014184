/*
 * Defines an access event tied to a fragment that is also an AccessEventHandler, and notifies that
 * handler as the event proceeds: onAccessEvent from onAccessed, and onDetachable when the event or
 * its command completes. Actions passed to handleAction run at once if a fragment is attached;
 * otherwise they are kept and run on the next onAttach. Actions are Serializable so they can stay
 * in the event's non-transient state. Subclasses supply getFragmentAsInterface to view the
 * fragment as their own type I.
 */
package ru.pelraro.mailbox.content;

import android.support.v4.app.Fragment;

import java.io.Serializable;

import ru.pelraro.fragments.mailbox.AccessEventHandler;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "TransitionAccessEvent", logLevel = Level.D)
public abstract class TransitionAccessEvent<T extends Fragment & AccessEventHandler & AccessibilityErrorDelegateFactory, I> extends FragmentAccessEventBase<T> {

    private static final long serialVersionUID = -1851907204883937061L;
    private static final transient Log LOG = Log.getLog(TransitionAccessEvent.class);

    public interface SerializableRunnable extends Serializable, Runnable {
    }

    private SerializableRunnable mPendingAction;

    public TransitionAccessEvent(T fragment) {
        super(fragment);
    }

    @Override
    public void onAccessed() {
        super.onAccessed();
        AccessEventHandler interfaceProvider = getFragmentAsAccessorComponent(getFragment());
        LOG.d("onAccessed this " + this + " fragment is " + interfaceProvider);
        if (interfaceProvider != null) {
            interfaceProvider.onAccessEvent(this);
        }
    }

    @Override
    public void onCommandComplete(Command command) {
        super.onCommandComplete(command);

        onEventComplete();
    }

    @Override
    public void onEventComplete() {
        AccessEventHandler interfaceProvider = getFragmentAsAccessorComponent(getFragment());
        if (interfaceProvider != null) {
            interfaceProvider.onDetachable(this);
        }
    }

    private AccessEventHandler getFragmentAsAccessorComponent(Fragment fragment) {
        // The cast cannot fail for a non-null T, whose bound includes AccessEventHandler; a null
        // fragment gives null, which both callers check.
        return (AccessEventHandler) fragment;
    }

    public abstract I getFragmentAsInterface(Fragment fragment);

    @Override
    public void onAttach(T fragment) {
        super.onAttach(fragment);
        // The pending action is cleared after it runs, so it fires only once; if run throws, the
        // field is not cleared.
        if (getFragment() != null && mPendingAction != null) {
            mPendingAction.run();
            mPendingAction = null;
        }
    }

    /**
     * Runs the action now when a fragment is attached; otherwise it is stored and run once on the
     * next attach.
     */
    protected void handleAction(SerializableRunnable action) {
        // Both branches discard any earlier pending action, so only the newest action is ever
        // kept.
        if (getFragment() != null) {
            mPendingAction = null;
            action.run();
        } else {
            mPendingAction = action;
        }
    }
}

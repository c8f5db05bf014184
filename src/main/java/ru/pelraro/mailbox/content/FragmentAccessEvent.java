/*
 * Base for access events aimed at an AccessibleFragment. When access succeeds it logs and, if the
 * fragment is still held, hands the event to that fragment through onAccess. Constructors default
 * recovery to Recoverable.True, and the parent's command completion handling cannot be overridden.
 */
package ru.pelraro.mailbox.content;

import ru.pelraro.fragments.mailbox.AccessibleFragment;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Base class for access event.
 * 
 * @param <T>
 *            event owner fragment type
 */

@LogConfig(logLevel = Level.D, logTag = "FragmentAccessEvent")
public abstract class FragmentAccessEvent<T extends AccessibleFragment> extends FragmentAccessEventBase<T> {

    private static final long serialVersionUID = -3192229870930283077L;
    private static final transient Log LOG = Log.getLog(FragmentAccessEvent.class);

    /**
     * @param fragment
     *            event listener
     */
    protected FragmentAccessEvent(T fragment, Recoverable recoverable) {
        super(fragment, recoverable);
    }

    protected FragmentAccessEvent(T fragment) {
        this(fragment, new Recoverable.True());
    }

    @Override
    public void onAccessed() {
        // Parent handling runs first. The fragment is then read again and checked, because
        // getFragment may return null.
        super.onAccessed();
        AccessibleFragment fragment = getFragment();
        LOG.d("onAccessed this " + this + " fragment is " + fragment);
        if (null != fragment) {
            onAccess();
        }
    }

    /**
     * Invoked when the target fragment is attached; passes this event to the fragment.
     */
    protected void onAccess() {
        AccessibleFragment fragment = getFragment();
        if (fragment != null) {
            fragment.onAccessEvent(this);
        }
    }

    /**
     * Final, so subclasses cannot change the parent's completion and removal logic.
     */
    @Override
    public final void onCommandComplete(Command command) {
        super.onCommandComplete(command);
    }

}

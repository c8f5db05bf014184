/*
 * Base for access events whose target is a fragment that also supplies error delegates and handles
 * access events. It gives subclasses fragment-bound helpers: a context and a data manager, each in
 * a nullable and a throwing form. It also builds debug text from the fragment's lifecycle flags
 * and finishes the host activity on cancel. Once a command completes and the event is logically
 * complete, it hands the event back to the fragment as a Detachable.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.support.v4.app.Fragment;

import javax.annotation.CheckForNull;

import ru.pelraro.fragments.mailbox.AccessEventHandler;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Access event whose target is a fragment.
 * 
 * @param <T>
 *            target fragment type
 */
@LogConfig(logLevel = Level.D, logTag = "FragmentAccessEventBase")
public abstract class FragmentAccessEventBase<T extends Fragment & AccessibilityErrorDelegateFactory & AccessEventHandler> extends
        BaseAccessEvent<T> {

    private static final long serialVersionUID = -5221566041644562116L;
    private static final transient Log LOG = Log.getLog(FragmentAccessEventBase.class);

    /**
     * @param fragment
     *            event listener
     */
    FragmentAccessEventBase(T fragment, Recoverable recoverable) {
        super(fragment, recoverable);
    }

    FragmentAccessEventBase(T fragment) {
        this(fragment, new Recoverable.True());
    }

    /**
     * Lists the fragment's added, detached and resumed flags and its activity, which shows the
     * lifecycle state the fragment was in.
     */
    @Override
    protected String getDebugInfo(T t) {
        return new StringBuilder().append(t.toString()).append(" isAdded=").append(t.isAdded()).append(
                " isDetached=").append(t.isDetached()).append(" isResumed=").append(t.isResumed()).append(" activity=").append(t.getActivity())
                .toString();
    }

    /**
     * Always reports the cancel as handled. The activity is finished only while the fragment is
     * added, since getActivity can be null otherwise.
     */
    @Override
    public boolean onCancelled() {
        Fragment fragment = getFragment();
        if (fragment == null || !fragment.isAdded()) {
            return true;
        }
        fragment.getActivity().finish();
        return true;
    }

    @Override
    public void onEventComplete() {
        Fragment fragment = getFragment();
        if (fragment != null) {
            ((AccessEventHandler) fragment).onDetachable((Detachable) this);
        }
    }

    /**
     * Null when the fragment is gone or has no context. The application context is returned so it
     * is not tied to the fragment's lifecycle.
     */
    @CheckForNull
    protected Context getAppContext() {
        Fragment fragment = getFragment();
        if (fragment != null && fragment.getContext() != null) {
            return fragment.getContext().getApplicationContext();
        }
        return null;
    }

    /**
     * Turns a missing context into an exception from the parent, labelled with this method's name.
     */
    protected Context getAppContextOrThrow() {
        Context appContext = getAppContext();
        if (appContext != null) {
            return appContext;
        } else {
            throw createAccessNullPointerException("getAppContextOrThrow()");
        }
    }

    /**
     * Built from the application context, so it is null in the same cases as getAppContext.
     */
    @CheckForNull
    protected CommonDataManager getDataManager() {
        Context appContext = getAppContext();
        if (appContext != null) {
            return CommonDataManager.from(appContext);
        }
        return null;
    }

    protected CommonDataManager getDataManagerOrThrow() {
        CommonDataManager dataManager = getDataManager();
        if (dataManager != null) {
            return dataManager;
        } else {
            throw createAccessNullPointerException("getDataManagerOrThrow()");
        }
    }

    /**
     * Acts only while the fragment is held and the parent reports the event logically complete.
     */
    @Override
    public void onCommandComplete(Command command) {
        super.onCommandComplete(command);
        if (getFragment() != null && isLogicallyComplete()) {
            LOG.d("remove access event " + this);
            onEventComplete();
        }
    }
}

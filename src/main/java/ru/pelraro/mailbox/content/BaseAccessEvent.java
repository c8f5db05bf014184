/*
 * Base for an event that runs on behalf of a fragment-like T and receives access-check callbacks.
 * Each denial callback records an ErrorState. When a delegate is attached, the callback hands the
 * problem to that delegate, which T creates, and most callbacks then mark the event as not
 * logically complete. onAccessed resets the state to OK and the event to complete. The delegate is
 * created in the constructor, dropped on detach and recreated on attach. acceptVisitor exposes the
 * last recorded state so a visitor can route the event by it.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "BaseAccessEvent")
public abstract class BaseAccessEvent<T extends AccessibilityErrorDelegateFactory> extends DetachableCompleteListener<T> implements AccessEvent<T>, AccessStateVisitorAcceptor {
    private static final long serialVersionUID = 4528590624445662713L;

    private static final transient Log LOG = Log.getLog(BaseAccessEvent.class);

    /**
     * Excluded from serialization, so a restored event has no delegate until onAttach runs. Every
     * callback null-checks it.
     */
    private transient AccessibilityErrorDelegate mErrorDelegate;

    /**
     * Starts true. Only the auth, folder, pin, not-resumed, permission and data-manager callbacks
     * set it false, and only when a delegate took the denial.
     */
    private boolean mIsLogicallyComplete = true;

    /**
     * Last state recorded by a callback; it is overwritten by each later one and read only by
     * acceptVisitor.
     */
    private AccessStateVisitorAcceptor.ErrorState mErrorState = AccessStateVisitorAcceptor.ErrorState.OK;

    private final Recoverable mRecoverable;

    public BaseAccessEvent(T fragment, Recoverable recoverable) {
        super(fragment);
        mRecoverable = recoverable;
        // A null fragment throws NullPointerException here. A null delegate is allowed, and then
        // denials only record their state.
        mErrorDelegate = fragment.createDelegate();
    }

    public BaseAccessEvent(T fragment) {
        // Without an explicit policy the event is treated as recoverable (Recoverable.True).
        this(fragment, new Recoverable.True());
    }

    @Override
    public void onAccessDenied() {
        // Only logs; neither the error state nor the completeness flag changes.
        LOG.d("onAccessedDenied this " + this);
    }

    @Override
    public void onAuthAccessDenied(AccessCallBack callBack, MailboxProfile forProfile) {
        // The state is recorded even without a delegate. The event counts as incomplete only when
        // a delegate is there to handle the denial.
        setErrorState(AccessStateVisitorAcceptor.ErrorState.AUTH_ACCESS_DENIED);
        LOG.d("onAuthAccessDenied callback = " + callBack + " errorDelegate = " + mErrorDelegate);
        if (mErrorDelegate != null) {
            mErrorDelegate.onAuthAccessDenied(callBack, forProfile);
            LOG.d("Event " + this + " hasn't been logically completed yet");
            mIsLogicallyComplete = false;
        }
    }

    @Override
    public void onAccessed() {
        setErrorState(AccessStateVisitorAcceptor.ErrorState.OK);
        mIsLogicallyComplete = true;
    }

    protected final boolean isLogicallyComplete() {
        return mIsLogicallyComplete;
    }

    @Override
    public void onFolderAccessDenied(AccessCallBack callBack, MailBoxFolder forFolder) {
        setErrorState(AccessStateVisitorAcceptor.ErrorState.FOLDER_ACCESS_DENIED);
        // Also requires a folder; a null folder records the state but forwards nothing and leaves
        // completeness unchanged.
        if (mErrorDelegate != null && forFolder != null) {
            mErrorDelegate.onFolderAccessDenied(callBack, forFolder);
            LOG.d("Event hasn't been logically completed yet");
            mIsLogicallyComplete = false;
        }
    }

    public void setLogicallyComplete(boolean logicallyComplete) {
        mIsLogicallyComplete = logicallyComplete;
    }

    @Override
    public void onPinAccessDenied(AccessCallBack callBack) {
        setErrorState(AccessStateVisitorAcceptor.ErrorState.PIN_ACCESS_DENIED);
        if (mErrorDelegate != null) {
            mErrorDelegate.onPinAccessDenied(callBack);
            LOG.d("Event hasn't been logically completed yet");
            mIsLogicallyComplete = false;
        }
    }

    @Override
    public void onActivityNotResumed(AccessCallBack callBack) {
        setErrorState(AccessStateVisitorAcceptor.ErrorState.ACTIVITY_NOT_RESUMED);
        if (mErrorDelegate != null) {
            mErrorDelegate.onActivityNotResumed(callBack);
            LOG.d("Event hasn't been logically completed yet");
            mIsLogicallyComplete = false;
        }
    }

    @Override
    public void onPermissionDenied(AccessCallBack callBack, List<Permission> permissions) {
        setErrorState(AccessStateVisitorAcceptor.ErrorState.PERMISSION_ACCESS_DENIED);
        if (mErrorDelegate != null) {
            mErrorDelegate.onPermissionDenied(callBack, permissions);
            LOG.d("Event hasn't been logically completed yet");
            mIsLogicallyComplete = false;
        }
    }

    @Override
    public void onDataManagerNotReady(AccessCallBack callBack, DataManager dataManager) {
        setErrorState(AccessStateVisitorAcceptor.ErrorState.DM_ACCESS_DENIED);
        if (mErrorDelegate != null) {
            mErrorDelegate.onDataManagerNotReady(callBack, dataManager);
            LOG.d("Event hasn't been logically completed yet");
            mIsLogicallyComplete = false;
        }
    }

    @Override
    public void onAccessibilityException(AccessCallBack callBack) {
        // Unlike the other denials, this leaves the completeness flag as it was.
        setErrorState(AccessStateVisitorAcceptor.ErrorState.UNRECOVERABLE_ACCESS_ERROR);
        if (mErrorDelegate != null) {
            mErrorDelegate.onAccessibilityException(callBack);
        }
    }

    @Override
    public void onCannotResolveFolder(AccessCallBack callBack, long folderId) {
        // Its own state, so a visited event goes to the folder-resolve processor (registered for
        // it) rather than to the unrecoverable-error one.
        setErrorState(AccessStateVisitorAcceptor.ErrorState.FOLDER_NOT_RESOLVED);
        // Explicitly complete even with no delegate, since this error is not followed by a retry
        // through the delegate.
        mIsLogicallyComplete = true;
        if (mErrorDelegate != null) {
            mErrorDelegate.onCannotResolveFolder(callBack, folderId);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the delegate so callbacks arriving while detached are recorded but not forwarded.
        mErrorDelegate = null;
    }

    @Override
    public void onAttach(T fragment) {
        super.onAttach(fragment);
        // super.onAttach has already received the fragment before this null check runs.
        if (fragment == null) {
            throw new NullPointerException("fragment==null");
        }
        // A fresh delegate from the new fragment replaces any earlier one. A fragment that returns
        // null makes attaching fail.
        AccessibilityErrorDelegate activity = fragment.createDelegate();
        if (activity == null) {
            throw new NullPointerException("activity==null");
        }
        mErrorDelegate = activity;
    }

    @Override
    public void onComplete(@NonNull T param, Command command) {
    }

    public abstract void onEventComplete();

    public void setErrorState(AccessStateVisitorAcceptor.ErrorState errorState) {
        mErrorState = errorState;
    }

    @Override
    public void acceptVisitor(AccessStateVisitorAcceptor.Visitor visitor) {
        // Passes the current state, so a visit right after onAccessed reports OK whatever happened
        // before.
        visitor.onAccessEventVisited(this, mErrorState);
    }

    public Recoverable isRecoverable() {
        // Returns the policy object given at construction, not a boolean.
        return mRecoverable;
    }

    @Override
    public String toString() {
        final String superString = super.toString();
        final StringBuilder result = new StringBuilder("BaseAccessEvent{");
        result.append("super.toString()=").append(superString);
        result.append("mFragment=").append(getFragment());
        result.append("mIsRecoverable=").append(mRecoverable);
        result.append('}');
        return result.toString();
    }
}

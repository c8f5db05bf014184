/*
 * Base access event that holds an activity reference and gives empty default handlers for most
 * access outcomes, so subclasses override only what they need. onCancelled and onAccessDenied only
 * log, and onCancelled returns true. onDetach clears the reference and onAttach sets it again, and
 * isEmpty reports whether the event is currently detached.
 */
package ru.pelraro.mailbox.content;

import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ActivityAccessEvent")
public abstract class AuthAccessEvent<T extends BaseMailActivity> implements AccessEvent<T> {

    private static final long serialVersionUID = 4528590624445662713L;
    private static final transient Log LOG = Log.getLog(AuthAccessEvent.class);
	/**
	 * Transient, so a deserialized event has no activity and reports isEmpty until onAttach
	 * supplies one.
	 */
	private transient T mActivity;

    public AuthAccessEvent(T reference) {
        mActivity = reference;
    }

    protected T getActivity() {
        return mActivity;
    }

    @Override
	public boolean onCancelled() {
        LOG.d("onCancelled this " + this);
		return true;
	}

    @Override
	public void onAccessDenied() {
        LOG.d("onAccessedDenied this " + this);
	}

    @Override
    public void onAuthAccessDenied(AccessCallBack callback, MailboxProfile profile) {

    }

    @Override
    public void onAccessed() {

    }

    @Override
    public void onFolderAccessDenied(AccessCallBack callback, MailBoxFolder folder) {

    }

    @Override
    public void onPinAccessDenied(AccessCallBack callback) {

    }

    @Override
    public void onPermissionDenied(AccessCallBack callback, List<Permission> perms) {

    }

    @Override
    public void onDataManagerNotReady(AccessCallBack callback, DataManager dataManager) {

    }

    @Override
    public void onAccessibilityException(AccessCallBack callback) {

    }

    @Override
    public void onActivityNotResumed(AccessCallBack callback) {

    }

    @Override
    public void onCannotResolveFolder(AccessCallBack callback, long destFolderId) {

    }

    @Override
	public void onCommandComplete(Command command) {

	}

    @Override
	public void onDetach() {
		// After this call getActivity returns null, so subclass handlers running while detached
		// must cope with a null activity.
		mActivity = null;
	}

    @Override
	public void onAttach(T activity) {
		// Null is rejected, so onDetach is the only way to make the event empty.
		if(activity == null) {
			throw new IllegalArgumentException("reference == null");
		}
		mActivity = activity;
	}

    @Override
	public boolean isEmpty() {
		return mActivity == null;
	}
}

/*
 * Pairs an AccessCallBack with an AccessibilityErrorDelegate that is held only weakly. Each on...
 * method reads the delegate and passes the event on together with the callback. If the delegate
 * has been garbage collected, the event is dropped without any error.
 */
package ru.pelraro.mailbox.content;

import java.lang.ref.WeakReference;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AccessCallBackHolder")
public class AccessCallBackHolder {

    /**
     * A weak reference, so this holder does not keep the delegate alive. The callback in the next
     * field is held strongly.
     */
    private final WeakReference<AccessibilityErrorDelegate> mErrorListener;
    private AccessCallBack mAccessCallBack;

    private final static Log LOG = Log.getLog(AccessCallBackHolder.class);

    public AccessCallBackHolder(AccessibilityErrorDelegate errorListener, AccessCallBack accessCallBack) {
        mErrorListener = new WeakReference<>(errorListener);
        mAccessCallBack = accessCallBack;
    }

    /**
     * Package-private, so only classes in this package can get the raw callback.
     */
    AccessCallBack getAccessCallBack() {
        return mAccessCallBack;
    }

    public void onAuthAccessDenied(MailboxProfile profile) {
        AccessibilityErrorDelegate accessibilityErrorDelegate = mErrorListener.get();
        LOG.d("onAuthAccessDenied mErrorListener.get() = " + accessibilityErrorDelegate);
        if (accessibilityErrorDelegate != null) {
            accessibilityErrorDelegate.onAuthAccessDenied(mAccessCallBack, profile);
        }
    }

    public void onFolderAccessDenied(MailBoxFolder folder) {
        AccessibilityErrorDelegate accessibilityErrorDelegate = mErrorListener.get();
        // A null folder is dropped here as well, so the delegate never receives one.
        if (accessibilityErrorDelegate != null && folder != null) {
            accessibilityErrorDelegate.onFolderAccessDenied(mAccessCallBack, folder);
        }
    }

    public void onPinAccessDenied() {
        AccessibilityErrorDelegate accessibilityErrorDelegate = mErrorListener.get();
        LOG.d("onPinAccessDenied mErrorListener.get() = " + accessibilityErrorDelegate);
        if (accessibilityErrorDelegate != null) {
            accessibilityErrorDelegate.onPinAccessDenied(mAccessCallBack);
        }
    }

    public void onActivityNotResumed() {
        AccessibilityErrorDelegate accessibilityErrorDelegate = mErrorListener.get();
        LOG.d("onActivityNotResumed mErrorListener.get() = " + accessibilityErrorDelegate);
        if (accessibilityErrorDelegate != null) {
            accessibilityErrorDelegate.onActivityNotResumed(mAccessCallBack);
        }
    }

    public void onPermissionDenied(List<Permission> permissions) {
        AccessibilityErrorDelegate accessibilityErrorDelegate = mErrorListener.get();
        LOG.d("onPermissionDenied mErrorListener.get() = " + accessibilityErrorDelegate);
        if (accessibilityErrorDelegate != null) {
            accessibilityErrorDelegate.onPermissionDenied(mAccessCallBack, permissions);
        }
    }

    public void onDataManagerNotReady(DataManager dataManager) {
        AccessibilityErrorDelegate accessibilityErrorDelegate = mErrorListener.get();
        if (accessibilityErrorDelegate != null) {
            accessibilityErrorDelegate.onDataManagerNotReady(mAccessCallBack, dataManager);
        }
    }

    public void onAccessibilityException() {
        AccessibilityErrorDelegate accessibilityErrorDelegate = mErrorListener.get();
        if (accessibilityErrorDelegate != null) {
            accessibilityErrorDelegate.onAccessibilityException(mAccessCallBack);
        }
    }

    public void onCannotResolveFolder(long folderId) {
        AccessibilityErrorDelegate accessibilityErrorDelegate = mErrorListener.get();
        if (accessibilityErrorDelegate != null) {
            accessibilityErrorDelegate.onCannotResolveFolder(mAccessCallBack, folderId);
        }
    }

    @Override
    public String toString() {
        // Prints the WeakReference object itself, not the delegate it points to.
        return "Holder[" +
                "accessCallback = " +
                mAccessCallBack + " errorListener = " + mErrorListener + "]";
    }
}

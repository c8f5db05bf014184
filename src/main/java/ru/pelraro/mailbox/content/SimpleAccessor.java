/*
 * Executes an access action and turns each kind of access exception into a call on an
 * AccessCallBackHolder built from the error delegate and an optional callback. The catch clauses
 * are ordered from specific exceptions down to a final AccessibilityException clause, which logs
 * the failure and sends an analytics event. For auth failures, the data manager's mailbox context
 * resolves which profile to report. createAccessHolder and doAccess are package-private hooks that
 * a subclass can replace, while both public access methods are final.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.mailbox.content.impl.FolderResolveException;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The <code>SimpleAccessor</code> runs an {@link AccessibilityAction} and routes every access
 * exception it throws to the matching method of the {@link AccessCallBackHolder}.
 */
@LogConfig(logLevel = Level.D, logTag = "SimpleAccessor")
public class SimpleAccessor {

    private final static Log LOG = Log.getLog(SimpleAccessor.class);

    /**
     * Source of the current mailbox context, accounts, folder id and application context used
     * while handling exceptions.
     */
    private final DataManager mDataManager;

    private final AccessibilityErrorDelegate mErrorListener;

    public SimpleAccessor(AccessibilityErrorDelegate errorListener, DataManager dataManager) {
        mDataManager = dataManager;
        mErrorListener = errorListener;
    }

    /**
     * Builds the holder first and then runs the action, both through overridable hooks, so a
     * subclass changes behaviour without touching this entry point.
     */
    public final void access(AccessibilityAction action, AccessCallBack callBack) {
        AccessCallBackHolder callBackHolder = createAccessHolder(callBack);
        doAccess(callBackHolder, action);
    }

    /**
     * Without a callback, the holder is built with null as the callback.
     */
    public final void access(AccessibilityAction action) {
        access(action, null);
    }

    /**
     * Exceptions are never rethrown. Each handled exception ends in exactly one holder
     * notification.
     */
    void doAccess(AccessCallBackHolder callBackHolder, AccessibilityAction action) {
        try {
            action.access(callBackHolder);
        } catch (DataManagerAccess.DataManagerNotReadyException e) {
            callBackHolder.onDataManagerNotReady(e.getDataManager());
        } catch (AuthAccess.AuthAccessException e) {
            LOG.e("auth access denied", e);
            String login = e.getLogin();
            MailboxProfile profile;
            // With no login, the current profile is reported, which may be null.
            if (login == null) {
                profile = mDataManager.getMailboxContext().getProfile();
            } else {
                profile = mDataManager.getMailboxContext().getProfile();
                // If the login matches the current profile, that profile is reported and its
                // folder logins are cleared. Otherwise the account is looked up by login, so with
                // current "a" and login "b", the profile for "b" is reported.
                if (profile == null || !profile.getLogin().equals(login)) {
                    profile = mDataManager.getAccount(login);
                } else {
                    mDataManager.getMailboxContext().clearFolderLogins();
                }
            }
            callBackHolder.onAuthAccessDenied(profile);
        } catch (FolderAccess.FolderAccessException e) {
            LOG.e("folder access exception " + mDataManager.getCurrentFolderId());
            callBackHolder.onFolderAccessDenied(e.getInaccessibleFolder());
        } catch (PinAccess.PinAccessException e) {
            LOG.e("pin access exception ");
            callBackHolder.onPinAccessDenied();
        } catch (ActivityAccess.NotResumedException e) {
            LOG.e("activity not resumed exception ");
            callBackHolder.onActivityNotResumed();
        } catch (PermissionAccess.PermissionException e) {
            LOG.e("permission access exception ");
            callBackHolder.onPermissionDenied(e.getPermissions());
        } catch (FolderResolveException e) {
            LOG.e("folder resolve exception ");
            callBackHolder.onCannotResolveFolder((e.getUnresolvedFolderId()));
        } catch (AccessibilityException e) {
            onAccessibilityException(callBackHolder);
        }
    }

    @Analytics
    private void onAccessibilityException(AccessCallBackHolder callBackHolder) {
        LOG.e("Accessibility exception");
        callBackHolder.onAccessibilityException();
        Context context = getContext();
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsExempt)) {
            AnalyticsTracker.from(context).logEvent("Access_Error_Profile_Null_Error", data);
        }
    }

    AccessCallBackHolder createAccessHolder(AccessCallBack callBack) {
        return new AccessCallBackHolder(mErrorListener, callBack);
    }

    AccessibilityErrorDelegate getErrorListener() {
        return mErrorListener;
    }

    DataManager getDataManager() {
        return mDataManager;
    }

    private Context getContext() {
        return mDataManager.getApplicationContext();
    }
}

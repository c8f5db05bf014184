/*
 * Each denied access adds its callback, and the host is asked for the permissions only when no
 * request is pending and the state allows it. The host's answer then retries or cancels every
 * callback added so far.
 */
package ru.pelraro.mailbox.content;

import java.util.List;

/**
 * Requests missing runtime permissions, then retries the queued actions when they are granted or
 * cancels them when not.
 */
public class PermissionAccessProcessor extends AccessProcessor<PermissionAccessProcessor.Host> {

    private static final long serialVersionUID = -6996215546356811961L;
    /**
     * True from starting a request until its result arrives. While true, further denials only add
     * their callback, so one request serves them all. If the state check fails, the flag stays
     * false, so a later denial can still start a request.
     */
    private boolean mWaitingPermissions;

    public interface Host {
        void startRequestPermissions(List<Permission> permissions);
    }

    public void onPermissionDenied(AccessCallBack callBack, List<Permission> permissions) {
        addAccessCallback(callBack);
        if (!mWaitingPermissions && isStateGoodEnoughForProblemResolve()) {
            mWaitingPermissions = true;
            getHost().startRequestPermissions(permissions);
        }
    }

    public void onPermissionGrantedResult(boolean permissionGranted) {
        // Cleared before retrying, so a denial reported during the retry can start a new request.
        mWaitingPermissions = false;
        if (permissionGranted) {
            retryAccess();
        } else {
            cancelAccess();
        }
    }
}

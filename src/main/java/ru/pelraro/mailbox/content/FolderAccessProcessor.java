/*
 * Queues access callbacks denied by a locked folder and asks the host to show the folder login.
 * Completing the login retries the queue; cancelling or being denied cancels it. Only one login is
 * shown at a time, because of the waiting flag.
 */
package ru.pelraro.mailbox.content;

/**
 * Asks the user for the password of a locked folder, then retries the queued actions or cancels
 * them.
 */
public class FolderAccessProcessor extends AccessProcessor<FolderAccessProcessor.Host> {

    private static final long serialVersionUID = 6050707961541575092L;
    /**
     * Not transient, so a pending login survives serialization of the processor.
     */
    private boolean mWaitingLogin;

    public interface Host {
        void showFolderLogin(MailBoxFolder folder);
    }

    public void onFolderAccessDenied(AccessCallBack callBack, MailBoxFolder folder) {
        addAccessCallback(callBack);
        // Only the first denial opens the login; later ones wait for its result.
        if (!mWaitingLogin && isStateGoodEnoughForProblemResolve()) {
            mWaitingLogin = true;
            getHost().showFolderLogin(folder);
        }
    }

    /**
     * Every exit clears the flag before retrying or cancelling, so a denial raised during that
     * step can open a new login.
     */
    public void onFolderLoginCompleted() {
        mWaitingLogin = false;
        retryAccess();
    }

    public void onFolderLoginCancelled(MailBoxFolder folder) {
        mWaitingLogin = false;
        cancelAccess();
    }

    public void onFolderLoginDenied() {
        mWaitingLogin = false;
        cancelAccess();
    }
}

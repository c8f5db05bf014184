/*
 * Inspects each finished command for authorization and folder problems and sends them to the data
 * manager and the access callback holder. onCommandComplete first reads the authorization status
 * of an AuthorizationAwareCommand and takes at most one branch, in order: auth failure, folder
 * access denied, then a switch to IMAP. It then checks the command result for a missing folder on
 * its own. The auth and folder access branches may set mIsFailed, which isFailed() exposes. The
 * data manager and the holder may each be null, and then the step that needs them is logged or
 * skipped.
 */
package ru.pelraro.mailbox.content;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCompleteCallback;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.MailCommandStatus;
import ru.pelraro.mailbox.cmd.server.AuthData;
import ru.pelraro.mailbox.content.impl.AuthorizationAwareCommand;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "OnAuthorizedCommandCompleted")
public class OnAuthorizedCommandCompleted implements CommandCompleteCallback {
    private final static Log LOG = Log.getLog(OnAuthorizedCommandCompleted.class);
    private final AccessCallBackHolder mAccessCallBackHolder;
    private final MailboxProfile mProfile;
    private final CommonDataManager mDataManager;
    /**
     * Set to true on an auth failure, or on a folder access failure once the folder is found; it
     * is never reset to false here.
     */
    private boolean mIsFailed;

    public OnAuthorizedCommandCompleted(AccessCallBackHolder accessCallBackHolder,
                                        MailboxProfile profile,
                                        CommonDataManager dataManager) {
        mAccessCallBackHolder = accessCallBackHolder;
        mProfile = profile;
        mDataManager = dataManager;
    }

    @Override
    public void onCommandComplete(Command command) {
        if (command instanceof AuthorizationAwareCommand) {
            CommandStatus authorizationStatus = ((AuthorizationAwareCommand) command).getAuthorizationStatus();
            if (isAuthFail(authorizationStatus)) {
                handleAuthFail(command);
            } else if (isFolderAccessFail(authorizationStatus)) {
                // For FOLDER_ACCESS_DENIED the status data must be a non-null Long, the folder id,
                // because it is unboxed into a long parameter.
                handleFolderAccessFail(command, (Long) authorizationStatus.getData());
            } else if (needChangeTransportToImap(authorizationStatus)) {
                handleSwitchTransport(MailboxProfile.TransportType.IMAP);
            }
        }
        // The result check runs for every command, whether or not it is authorization-aware, and
        // it still runs after one of the branches above.
        Object result = command.getResult();
        if (isFolderNotExistsError(result)) {
            handleFolderNotExist((MailCommandStatus.ERROR_FOLDER_NOT_EXIST) result);
        }
    }

    private void handleFolderNotExist(MailCommandStatus.ERROR_FOLDER_NOT_EXIST result) {
        if (mDataManager == null) {
            LOG.w("No data manager. Cannot process folder load fail.");
            return;
        }
        MailboxContext context = mDataManager.getMailboxContext();
        MailboxProfile currentProfile = context.getProfile();
        // The missing folder is reported only when the mailbox context currently shows this
        // callback's own login, so a command for another account does not reach the holder.
        if (currentProfile != null && mProfile.getLogin().equals(currentProfile.getLogin()) &&
                mAccessCallBackHolder != null) {
            LOG.d("Folder not exist fail will be handled by " + mAccessCallBackHolder);
            mAccessCallBackHolder.onCannotResolveFolder(result.getData());
        } else {
            LOG.w("No access callback holder. Cannot process folder load fail.");
        }
    }

    private boolean isFolderNotExistsError(Object result) {
        return (result instanceof MailCommandStatus.ERROR_FOLDER_NOT_EXIST);
    }

    private void handleSwitchTransport(MailboxProfile.TransportType imap) {
        if (mDataManager == null) {
            LOG.w("No data manager. Cannot switch transport.");
            return;
        }
        // The profile returned by switchTransport is stored through setAccount. mProfile is final
        // and keeps the reference it was built with.
        mDataManager.setAccount(mProfile.switchTransport(imap));
    }

    private void handleAuthFail(Command command) {
        MailboxProfile profileToCheck = extractFailedProfile(command);
        MailboxContext context = mDataManager != null ? mDataManager.getMailboxContext() : null;
        MailboxProfile currentProfile = context != null ? context.getProfile() : null;
        // Folder logins are cleared only when the failed profile is the one the mailbox context
        // currently shows. The holder is notified either way.
        if (currentProfile != null && profileToCheck.getLogin().equals(currentProfile.getLogin())) {
            context.clearFolderLogins();
        }
        if (mAccessCallBackHolder != null) {
            LOG.d("NO_AUTH mAccessCallbackHolder = " + mAccessCallBackHolder);
            mAccessCallBackHolder.onAuthAccessDenied(profileToCheck);
        } else {
            LOG.w("No access callback holder. Cannot process auth fail.");
        }
        mIsFailed = true;
    }

    /**
     * Works out which account failed. For NO_AUTH and BAD_SESSION it looks up the account by the
     * login in the status's AuthData. Any other status, a null login, no data manager or an
     * unknown account falls back to mProfile, so AUTH_CANCELLED and ERROR_INVALID_LOGIN always
     * report mProfile.
     */
    private MailboxProfile extractFailedProfile(Command command) {
        AuthData data = null;
        if (command instanceof AuthorizationAwareCommand) {
            CommandStatus authorizationStatus = ((AuthorizationAwareCommand) command).getAuthorizationStatus();
            if (authorizationStatus instanceof CommandStatus.NO_AUTH) {
                data = ((CommandStatus.NO_AUTH) authorizationStatus).getAuthData();
            } else if (authorizationStatus instanceof CommandStatus.BAD_SESSION) {
                data = ((CommandStatus.BAD_SESSION) authorizationStatus).getAuthData();
            }
            if (data != null && data.getLogin() != null && mDataManager != null) {
                MailboxProfile profile = mDataManager.getAccount(data.getLogin());
                if (profile != null) {
                    return profile;
                }
            }
        }
        return mProfile;
    }

    private void handleFolderAccessFail(Command command, long folderId) {
        LOG.d("FOLDER_ACCESS_DENIED for folder id = " + folderId);
        if (mDataManager != null) {
            // The folder is looked up by id alone, with null as the first argument. If no folder
            // is found, nothing is reported and mIsFailed does not change.
            MailBoxFolder folder = mDataManager.getFolder(null, folderId);
            if (folder != null) {
                folder.setAccessType(1);
                if (mAccessCallBackHolder != null) {
                    mAccessCallBackHolder.onFolderAccessDenied(folder);
                }
                mIsFailed = true;
            }
        }
    }

    /**
     * Reads the flag after onCommandComplete to tell whether an auth or folder access failure was
     * handled.
     */
    protected boolean isFailed() {
        return mIsFailed;
    }

    protected String getLogin() {
        return mProfile.getLogin();
    }

    /**
     * Four statuses count as auth failures. Of these, only NO_AUTH and BAD_SESSION carry AuthData
     * that extractFailedProfile can use.
     */
    private boolean isAuthFail(CommandStatus authorizationStatus) {
        return authorizationStatus instanceof CommandStatus.NO_AUTH ||
                authorizationStatus instanceof CommandStatus.AUTH_CANCELLED ||
                authorizationStatus instanceof CommandStatus.ERROR_INVALID_LOGIN ||
                authorizationStatus instanceof CommandStatus.BAD_SESSION;
    }

    private boolean isFolderAccessFail(CommandStatus authorizationStatus) {
        return authorizationStatus instanceof CommandStatus.FOLDER_ACCESS_DENIED;
    }

    private boolean needChangeTransportToImap(CommandStatus authorizationStatus) {
        return authorizationStatus instanceof MailCommandStatus.SWITCH_TO_IMAP;
    }
}

/*
 * Base activity of the mail screens that acts as host of one CompositeAccessProcessor and turns
 * every access denial into a call on it. The processor is serialized into the instance state and
 * restored before the fragments are. It receives the activity's resume, the PIN result and
 * permission results, and is detached in onDestroy. Screens run access actions through the
 * SimpleAccessor built in onCreate. Subclasses adjust behaviour through handleActivityResult,
 * showSnackbar and the folder login callbacks.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.ctrl.dialogs.UpdateCredentialsDialog;
import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.fragments.settings.pin.PinStorage;
import ru.pelraro.fragments.settings.pin.PinValidateActivity;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.mailbox.FolderLogin;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCompleteCallback;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.UnlockFolderCommand;
import ru.pelraro.mailbox.content.AccessCallBack;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityAction;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AuthAccessProcessor;
import ru.pelraro.mailbox.content.CompositeAccessProcessor;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.NotificationCleanerLogoutObserver;
import ru.pelraro.mailbox.content.Permission;
import ru.pelraro.mailbox.content.PinAccess;
import ru.pelraro.mailbox.content.SimpleAccessor;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.uikit.dialog.MailAlertDialog;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Base of the mail screens: resolves access denials (sign-in, PIN, permissions, folder password)
 * through one {@link CompositeAccessProcessor} that survives recreation, and runs access actions
 * through its {@link SimpleAccessor}.
 */
@LogConfig(logLevel = Level.D, logTag = "BaseMailActivity")
public abstract class BaseMailActivity extends AnalyticActivity implements CompositeAccessProcessor.HostComposition,
        AccessibilityErrorDelegate, FolderLoginListener {

    private static final Log LOG = Log.getLog(BaseMailActivity.class);
    /**
     * Bundle key under which the processor is serialized, so its pending requests outlive
     * recreation of the activity.
     */
    private static final String EXTRA_ACCESS_PROCESSOR = "access_processor";
    /**
     * Boolean intent extra read by isLaunchFromPush; an absent extra counts as false.
     */
    public static final String EXTRA_LAUNCH_FROM_PUSH = "launch_from_push";

    private CompositeAccessProcessor mAccessProcessor;
    private SimpleAccessor mAccessor;
    /**
     * True between onResume and onPause; the processor is given it both as "resumed" and as "on
     * top".
     */
    private boolean mResumed;
    /**
     * Gets the notification cleaner in onCreate. getLogoutObservers hands out this very list, so
     * observers added later are seen too.
     */
    private final List<AuthAccessProcessor.LogoutObserver> mLogoutObservers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Ready before super.onCreate, which restores the fragments that run their events on them.
        if (savedInstanceState != null) {
            // A restored processor keeps its pending requests; a missing entry leaves the field
            // null and falls through to a fresh processor.
            mAccessProcessor = (CompositeAccessProcessor) savedInstanceState.getSerializable(EXTRA_ACCESS_PROCESSOR);
        }
        if (mAccessProcessor == null) {
            mAccessProcessor = new CompositeAccessProcessor();
        }
        // Rebuilt on every create, unlike the processor, because it is constructed from this
        // activity instance.
        mAccessor = new SimpleAccessor(this, getDataManager());
        // A signed-out account's new-mail notifications go.
        addLogoutObserver(new NotificationCleanerLogoutObserver());
        super.onCreate(savedInstanceState);
        // Attached after super.onCreate and detached in onDestroy, so the processor only calls
        // back into a created activity.
        mAccessProcessor.setHost(this);
        // Applies the orientation chosen in settings; subclasses may override
        // updateScreenOrientation.
        updateScreenOrientation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the PIN check and the processor calls, so anything they ask through
        // isActivityResumed already sees true.
        mResumed = true;
        checkPinLock();
        // The processor reacts to the resume first, then hears that the host changed state so
        // waiting requests may go on.
        mAccessProcessor.onActivityResumed();
        mAccessProcessor.notifyHostStateChanged();
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so from here on the host reports itself neither resumed
        // nor on top.
        mResumed = false;
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored in the same bundle that onCreate reads back; the processor therefore has to stay
        // serializable.
        outState.putSerializable(EXTRA_ACCESS_PROCESSOR, mAccessProcessor);
    }

    @Override
    protected void onDestroy() {
        // Detached so the processor, which may outlive this instance through the saved state,
        // keeps no destroyed activity as host.
        mAccessProcessor.setHost(null);
        super.onDestroy();
    }

    /**
     * For screens that set themselves up outside onCreate's usual order: the screen is ready now,
     * so access events waiting on it may run.
     */
    protected void afterCreate() {
        mAccessProcessor.notifyHostStateChanged();
    }

    /**
     * Asks for the PIN when protection is on and the PIN has expired; the PIN screen itself
     * overrides this.
     */
    protected void checkPinLock() {
        getSimpleAccessor().access(new AccessibilityAction() {
            @Override
            public void access(AccessCallBackHolder holder) throws AccessibilityException {
                // A denial is raised by throwing from inside the action, which leaves its handling
                // to the accessor instead of onResume.
                new PinAccess(getApplicationContext()).checkAccess();
            }
        });
    }

    public void updateScreenOrientation() {
        applySettingsOrientation();
    }

    @Override
    protected final void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        // Final, so subclasses receive results through handleActivityResult. The PIN result keeps
        // reaching the processor as long as overrides call super.
        handleActivityResult(requestCode, resultCode, data);
    }

    protected void handleActivityResult(RequestCode requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCode.VALIDATE_PIN) {
            // Only the PIN screen's result goes to the processor; other request codes are left to
            // overriding screens.
            mAccessProcessor.onPinActivityResult(resultCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // WriteActivity asks for its permissions under GET_EXTERNAL_STORAGE_PERMISSION
        RequestCode code = RequestCode.from(requestCode);
        if (code == RequestCode.REQUEST_PERMISSIONS || code == RequestCode.GET_EXTERNAL_STORAGE_PERMISSION) {
            // An empty result array counts as denied. Otherwise every entry must be granted, e.g.
            // {GRANTED, DENIED} gives true, then true, then false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == android.content.pm.PackageManager.PERMISSION_GRANTED;
            }
            // One yes-or-no answer for both request codes; the processor is not told which
            // permission was refused.
            mAccessProcessor.onPermissionGrantedResult(granted);
        }
    }

    public SimpleAccessor getSimpleAccessor() {
        return mAccessor;
    }

    public CompositeAccessProcessor getAccessProcessor() {
        return mAccessProcessor;
    }

    public Context getContext() {
        return this;
    }

    @Override
    public BaseMailActivity getActivity() {
        return this;
    }

    public CommonDataManager getDataManager() {
        // Looked up on each call rather than cached in a field.
        return CommonDataManager.from(this);
    }

    public void addFragment(int containerId, Fragment fragment) {
        // Uses commit, not commitAllowingStateLoss, so callers must add fragments before the state
        // is saved or the fragment manager throws.
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
    }

    public Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public boolean isLaunchFromPush() {
        return getIntent() != null && getIntent().getBooleanExtra(EXTRA_LAUNCH_FROM_PUSH, false);
    }

    public void askForPermissions(List<Permission> permissions, RequestCode requestCode) {
        // Below M there are no runtime permissions, so nothing is requested and no result callback
        // follows; callers must not wait for one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request code's id comes back in onRequestPermissionsResult, where only
            // REQUEST_PERMISSIONS and GET_EXTERNAL_STORAGE_PERMISSION are acted on.
            requestPermissions(Permission.permissionsToNames(this, permissions), requestCode.id());
        }
    }

    /**
     * Closes this task entirely, e.g. when the PIN screen was left without a PIN.
     */
    @Override
    public void clearTask() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // finishAndRemoveTask also drops the task from the recent list. Before Lollipop, only
            // the activities of this affinity are finished.
            finishAndRemoveTask();
        } else {
            finishAffinity();
        }
    }

    /**
     * Shows a message over the whole screen; screens with their own snackbar area override it.
     */
    public boolean showSnackbar(String message, ru.pelraro.util.BaseAppReporter.Period period) {
        // Anchored on the content root view. The method always reports the message as shown.
        android.support.design.widget.Snackbar.make(findViewById(android.R.id.content), message, period.getSnackbarValue()).show();
        return true;
    }

    public void showAuthAccessDenied(MailboxProfile profile) {
        UpdateCredentialsDialog.newInstance(this, profile).show(getSupportFragmentManager(), "update_credentials");
    }

    // --- hosts of the access processors ---

    @Override
    public boolean isActivityResumed() {
        return mResumed;
    }

    @Override
    public boolean isActivityOnTop() {
        // No separate tracking of windows on top: being resumed is taken as being on top.
        return mResumed;
    }

    @Override
    public AccountManagerWrapper getAccountManager() {
        // Fetched from the application context on each call, so the result is not tied to this
        // activity.
        return Authenticator.getAccountManagerWrapper(getApplicationContext());
    }

    @Override
    public Collection<AuthAccessProcessor.LogoutObserver> getLogoutObservers() {
        return mLogoutObservers;
    }

    public void addLogoutObserver(AuthAccessProcessor.LogoutObserver observer) {
        mLogoutObservers.add(observer);
    }

    /**
     * Asks for the password of a protected folder; the server checks it, and the folder is open in
     * this session once it is right.
     */
    @Override
    public void showFolderLogin(final MailBoxFolder folder) {
        // Inflated without a parent because the dialog supplies its own; the OK button reads the
        // password field from this view.
        final View view = getLayoutInflater().inflate(R.layout.folder_login_dialog, null);
        new MailAlertDialog.Builder(this)
                .setTitle(getString(R.string.folder_is_protected, folder.getName()))
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed text goes to the server check unchanged, an empty string
                        // included.
                        checkFolderPassword(folder, ((EditText) view.findViewById(R.id.folder_password)).getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onFolderLoginCancelled(folder);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Back and outside taps count the same as the cancel button.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onFolderLoginCancelled(folder);
                    }
                })
                .show();
    }

    private void checkFolderPassword(final MailBoxFolder folder, String password) {
        // Cast to the base context so the unlocked folder can be recorded on it once the server
        // accepts the password.
        final BaseMailboxContext mailboxContext = (BaseMailboxContext) getDataManager().getMailboxContext();
        getDataManager().submitRequest(new UnlockFolderCommand(getApplicationContext(),
                new UnlockFolderCommand.Params(mailboxContext, folder.getId(), password)), new CommandCompleteCallback() {
            @Override
            public void onCommandComplete(Command<?, ?> command) {
                // Any result other than OK, failures included, is treated as a wrong password.
                if (command.getResult() instanceof CommandStatus.OK) {
                    // the server keeps the folder open for the session
                    mailboxContext.addFolderLogin(new FolderLogin(folder.getId(), ""));
                    // The processor is told only after the folder login is recorded, so anything
                    // it retries already sees the folder as open.
                    onFolderLoginCompleted();
                } else {
                    Toast.makeText(BaseMailActivity.this, R.string.folder_password_wrong, Toast.LENGTH_LONG).show();
                    onFolderLoginDenied();
                }
            }
        });
    }

    @Override
    public void startRequestPermissions(List<Permission> permissions) {
        askForPermissions(permissions, RequestCode.REQUEST_PERMISSIONS);
    }

    @Override
    public void startPinActivity() {
        // Its result arrives as VALIDATE_PIN in handleActivityResult.
        startActivityWithRequest(new Intent(this, PinValidateActivity.class), RequestCode.VALIDATE_PIN);
    }

    @Override
    public PinStorage getPinStorage() {
        return getDataManager().getPinStorage();
    }

    /**
     * A forgotten PIN signs every account out; once they are gone the app starts over at the login
     * screen.
     */
    @Override
    public void resetToStartScreen() {
        // The application context is kept because the restart may run after this activity has
        // finished.
        final Context context = getApplicationContext();
        // A copy, because each sign-out removes its profile from this list.
        final List<MailboxProfile> accounts = new ArrayList<>(getDataManager().getAccounts());
        DataManager.LogoutLastAccountListener restart = new DataManager.LogoutLastAccountListener() {
            @Override
            public void onLogout(MailboxProfile profile) {
                accounts.remove(profile);
                // The splash screen starts only when the last profile has signed out. With two
                // accounts, the first callback leaves one and does nothing; the second empties the
                // list and restarts.
                if (accounts.isEmpty()) {
                    Intent intent = SplashScreenActivity.createIntent(context);
                    // NEW_TASK is required when starting from the application context; CLEAR_TASK
                    // drops every screen of the old task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
            }
        };
        // With no accounts no sign-out callback would ever come, so the restart runs directly; the
        // null profile removes nothing.
        if (accounts.isEmpty()) {
            restart.onLogout(null);
        }
        // Iterates a second copy because the callbacks remove entries from accounts, possibly
        // while this loop is still running.
        for (MailboxProfile profile : new ArrayList<>(accounts)) {
            getDataManager().deleteProfile(profile, restart);
        }
        // Finishes at once instead of waiting for the sign-outs to complete.
        finish();
    }

    // --- access errors go to the processor ---

    @Override
    public void onAuthAccessDenied(AccessCallBack callBack, MailboxProfile profile) {
        // Each denial below is passed to the processor unchanged; the processor decides what to
        // show and calls back into this host.
        mAccessProcessor.onAuthAccessDenied(callBack, profile);
    }

    @Override
    public void onFolderAccessDenied(AccessCallBack callBack, MailBoxFolder folder) {
        mAccessProcessor.onFolderAccessDenied(callBack, folder);
    }

    @Override
    public void onPinAccessDenied(AccessCallBack callBack) {
        mAccessProcessor.onPinAccessDenied(callBack);
    }

    @Override
    public void onPermissionDenied(AccessCallBack callBack, List<Permission> permissions) {
        mAccessProcessor.onPermissionDenied(callBack, permissions);
    }

    @Override
    public void onDataManagerNotReady(AccessCallBack callBack, DataManager dataManager) {
        mAccessProcessor.onDataManagerNotReady(callBack, dataManager);
    }

    @Override
    public void onAccessibilityException(AccessCallBack callBack) {
        mAccessProcessor.onAccessibilityException(callBack);
    }

    @Override
    public void onActivityNotResumed(AccessCallBack callBack) {
        mAccessProcessor.onActivityNotResumed(callBack);
    }

    @Override
    public void onCannotResolveFolder(AccessCallBack callBack, long folderId) {
        mAccessProcessor.onCannotResolveFolder(callBack, folderId);
    }

    // --- folder password dialog results ---

    @Override
    public void onFolderLoginCancelled(MailBoxFolder folder) {
        // The dialog's three outcomes go to the processor. Screens overriding them must call super
        // so the processor learns the outcome.
        mAccessProcessor.onFolderLoginCancelled(folder);
    }

    @Override
    public void onFolderLoginCompleted() {
        mAccessProcessor.onFolderLoginCompleted();
    }

    @Override
    public void onFolderLoginDenied() {
        mAccessProcessor.onFolderLoginDenied();
    }

    /**
     * Switches the current account to the one the intent names ("account" extra), so a screen
     * opened from a notification or a share works on that account.
     */
    public static class ChangeAccountAccessEvent extends FragmentAccessEvent<AccessorFragment> {

        private static final long serialVersionUID = -2466335296582337457L;

        public ChangeAccountAccessEvent(AccessorFragment fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // A missing activity or intent leaves the account as it is, and the auth check still
            // runs.
            Activity activity = getFragmentOrThrow().getActivity();
            String account = activity == null || activity.getIntent() == null ? null
                    : activity.getIntent().getStringExtra("account");
            CommonDataManager dataManager = getDataManagerOrThrow();
            if (account != null) {
                MailboxProfile current = dataManager.getMailboxContext().getProfile();
                // Switches only when the named login differs from the current profile's, or when
                // there is no current profile. A login with no profile is ignored.
                if (current == null || !account.equals(current.getLogin())) {
                    MailboxProfile profile = dataManager.getAccount(account);
                    if (profile != null) {
                        // A throw here ends the event before onEventComplete.
                        dataManager.setAccountOrThrow(profile);
                    }
                }
            }
            // Checked on every path, including when no account was named. A throw here also skips
            // onEventComplete.
            dataManager.checkAuthAccessOrThrow();
            onEventComplete();
        }
    }
}

/*
 * Access event that switches the data manager to one mailbox profile and handles the prompts that
 * follow when auth access is denied. access() runs setAccountOrThrow through an action builder
 * with the authorized-access check turned off, so the switch itself is not blocked by that check.
 * Denial is shown by the activity. Sign-in sets the profile again without throwing. Disconnect
 * deletes the profile with this event as the logout listener, and onLogout then restarts at the
 * splash screen for that login and finishes the activity.
 */
package ru.pelraro.mailbox.content;

import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.mailbox.content.impl.ActionBuilderImpl;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.BaseMailActivity;

public abstract class SetAccountEvent<T extends BaseMailActivity> extends AuthAccessEvent<T> implements DataManager.LogoutLastAccountListener {

    private static final long serialVersionUID = 2760691669111855038L;

    private MailboxProfile mProfile;

    public SetAccountEvent(T activity, MailboxProfile profile) {
        super(activity);
        mProfile = profile;
    }

    @Override
    public void access(AccessCallBackHolder callBack) throws AccessibilityException {
        final CommonDataManager dataManager = getDataManager();
        new ActionBuilderImpl<>(getActivity(), dataManager)
                .withoutAuthorizedAccessCheck()
                .doAction(new ActionBuilder.AccessAction() {
            @Override
            public void run() throws AccessibilityException {
                // Any AccessibilityException thrown here propagates out of access() to the caller.
                dataManager.setAccountOrThrow(mProfile);
            }
        });
    }

    /**
     * Resolved from the current activity on each call rather than cached.
     */
    protected CommonDataManager getDataManager() {
        return CommonDataManager.from(getActivity());
    }

    @Override
    public void onAuthAccessDenied(AccessCallBack callBack, MailboxProfile profile) {
        getActivity().showAuthAccessDenied(profile);
    }

    public void onSignInButtonClick() {
        // Uses setAccount instead of setAccountOrThrow, so no access exception reaches this event.
        getDataManager().setAccount(mProfile);
    }

    public void onCancelButtonClick() {

    }

    public void onDisconnectButtonClick() {
        // Passing this registers the event as the listener whose onLogout runs when the profile is
        // removed.
        getDataManager().deleteProfile(mProfile, this);
    }

    @Override
    public void onLogout(MailboxProfile profile) {
        startSplashScreen(profile.getLogin());
    }

    /**
     * If the activity is already gone, nothing is started or finished.
     */
    private void startSplashScreen(String defaultAccountLogin) {
        T activity = getActivity();
        if (activity != null) {
            SplashScreenActivity.startWithAccount(activity, defaultAccountLogin);
            activity.finish();
        }
    }

    protected String getLogin() {
        return mProfile.getLogin();
    }

}

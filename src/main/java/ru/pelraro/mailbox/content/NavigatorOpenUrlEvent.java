/*
 * Turns a URL into a navigation step for a fragment. access() asks the located Navigator to
 * resolve the URL, and the outcome arrives on the main thread through NavigatorObserver. The
 * observer applies the resolved action to the fragment's activity only while the fragment is still
 * attached, and it ends the event with onEventComplete() in all three outcomes: done, cancelled or
 * failed.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;

import ru.pelraro.fragments.mailbox.AccessFragment;
import ru.pelraro.mailapp.navigation.activity.ActivityNavigationContext;
import ru.pelraro.mailapp.navigation.Navigator;
import ru.pelraro.mailapp.navigation.NavigationAction;
import ru.pelraro.mailbox.cmd.CommandCallbacks;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.utils.Locator;

public class NavigatorOpenUrlEvent<T extends AccessFragment> extends FragmentAccessEvent<T> {
    private static final long serialVersionUID = 2480243390492898931L;
    @NonNull
    private final String mUrl;

    public NavigatorOpenUrlEvent(@NonNull T fragment, @NonNull String url) {
        super(fragment);
        mUrl = url;
    }

    @Override
    public void access(AccessCallBackHolder holder) throws AccessibilityException  {
        // Observing on CommandExecutors.mainThread() puts the callbacks, and with them the
        // fragment's attachment check, on the main thread.
        Locator.from(getAppContextOrThrow())
                .locate(Navigator.class)
                .openUrl(mUrl)
                .observe(CommandExecutors.mainThread(), new NavigatorObserver());
    }

    /**
     * Applies the resolved navigation action to the fragment's activity
     * and completes the event.
     */
    private class NavigatorObserver implements CommandCallbacks.CommandCallback<NavigationAction> {

        @Override
        public void onDone(NavigationAction navigator) {
            T fragment = getFragment();
            // A detached fragment has no activity to give to ActivityNavigationContext, so in that
            // case the action is skipped.
            if (fragment != null && fragment.isAdded()) {
                navigator.perform(new ActivityNavigationContext(fragment.getActivity()));
            }
            // The event completes even when the fragment is gone.
            onEventComplete();
        }

        @Override
        public void onCancelled() {
            // Nothing to navigate to, but the event is over as well.
            onEventComplete();
        }

        @Override
        public void onError(Exception e) {
            onEventComplete();
        }
    }
}

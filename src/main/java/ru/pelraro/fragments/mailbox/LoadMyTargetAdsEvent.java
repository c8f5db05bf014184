/*
 * Requests ad banners through the ad manager with the application context and, on completion,
 * passes a non-null result list to the fragment's ads listener callback.
 */
package ru.pelraro.fragments.mailbox;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.appwall.MyTargetAdsManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.FragmentAccessEvent;

public class LoadMyTargetAdsEvent<T extends BaseMailFragment & AdsListener> extends FragmentAccessEvent<T> {
    private static final long serialVersionUID = -7340115045165951584L;

    public LoadMyTargetAdsEvent(T mailboxFragment) {
        super(mailboxFragment);
    }

    @Override
    public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
        // The event itself is handed to the manager, which completes it with the loaded result.
        MyTargetAdsManager.from(getAppContextOrThrow()).loadBanners(this);
    }

    @Override
    public void onComplete(@NonNull T fragment, Command command) {
        super.onComplete(fragment, command);
        // The listener is only called when the command produced a result; the cast to a raw List
        // leaves the element type unchecked.
        if (command.getResult() != null) {
            fragment.onAdsLoaded((List) command.getResult());
        }
    }
}

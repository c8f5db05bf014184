/*
 * Handles recovery when access is denied for lack of a PIN. It queues the waiting callbacks, asks
 * the host to show the PIN screen, and retries or cancels all of them when the result comes back.
 * mWaitingPin keeps a second PIN screen from starting while one is pending; further denials only
 * add callbacks.
 */
package ru.pelraro.mailbox.content;

import android.app.Activity;
import android.content.Context;

import ru.pelraro.fragments.settings.pin.PinStorage;

public class PinAccessProcessor extends AccessProcessor<PinAccessProcessor.Host> {
    private static final long serialVersionUID = 749858828080155916L;
    private boolean mWaitingPin;


    public PinAccessProcessor() {
    }

    public void onPinAccessDenied(AccessCallBack accessCallBack) {
        addAccessCallback(accessCallBack);
        if (!mWaitingPin) {
            // When the state is not good enough, for example when the host activity is not on top,
            // no screen is shown and access is retried at once.
            if (isStateGoodEnoughForProblemResolve()) {
                mWaitingPin = true;
                getHost().startPinActivity();
            } else {
                retryAccess();
            }
        }
    }

    @Override
    protected boolean isStateGoodEnoughForProblemResolve() {
        return super.isStateGoodEnoughForProblemResolve() && getHost().isActivityOnTop();
    }

    public void onPinActivityResult(int resultCode) {
        // Cleared first, so that a later denial can start the PIN screen again.
        mWaitingPin = false;
        if (resultCode == Activity.RESULT_OK) {
            retryAccess();
        } else if(resultCode == 7629) {
            cancelAccess();
            getHost().getPinStorage().clear();
            getHost().resetToStartScreen();
        } else {
            cancelAccess();
            getHost().clearTask();
        }
    }

    public static interface Host {
        Context getContext();

        void startPinActivity();

        boolean isActivityOnTop();

        PinStorage getPinStorage();

        void resetToStartScreen();

        void clearTask();
    }

}

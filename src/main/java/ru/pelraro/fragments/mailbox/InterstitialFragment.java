/*
 * A headless fragment that loads one interstitial ad and shows it when asked. attach adds it once
 * per activity and stores the content info and the show-on-load flag in its arguments. On first
 * creation it fires a LoadInterstitialEvent; the ads manager refreshes the info, and the event's
 * onComplete hands the resulting Interstitial to onInterstitialReceived, which makes a controller
 * only for the GOOGLE provider types and starts the load. The controller reports back through the
 * InterstitialHost methods, which set mLoaded. showIfReady shows the ad only after a load, and
 * closing a shown ad asks an InterstitialListener activity to finish.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import ru.pelraro.fragments.InterstitialController;
import ru.pelraro.fragments.adapter.GoogleInterstitialAd;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.database.InterstitialAdvertisingContentInfo;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.Interstitial;

/**
 * Headless fragment (tag "INTERSTITIAL") that loads the interstitial ad of one screen and shows it
 * when the screen asks; the host activity hears when it may finish.
 */
public class InterstitialFragment extends BaseMailFragment implements InterstitialHost {

    public static final String TAG = "INTERSTITIAL";
    private static final String ARG_INFO = "content_info";
    private static final String ARG_SHOW_ON_LOAD = "show_on_load";

    /**
     * Set only when the current provider has one of the GOOGLE types and the fragment has an
     * activity; null otherwise and after onDestroy.
     */
    private InterstitialController mController;
    /**
     * True after onInterstitialLoaded, false again after onInterstitialFailed; showIfReady needs
     * it set.
     */
    private boolean mLoaded;

    /**
     * Callbacks of the screen that shows the ad.
     */
    public interface InterstitialListener {
        void finishActivity();
    }

    public static void attach(FragmentActivity activity, InterstitialAdvertisingContentInfo info, boolean showOnLoad) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // A fragment already under TAG means the ad is loading or loaded, so a second call keeps
        // it and ignores the new info and flag.
        if (fm.findFragmentByTag(TAG) == null) {
            InterstitialFragment fragment = new InterstitialFragment();
            Bundle args = new Bundle();
            args.putSerializable(ARG_INFO, info);
            args.putBoolean(ARG_SHOW_ON_LOAD, showOnLoad);
            fragment.setArguments(args);
            // commitAllowingStateLoss lets attach run even after the activity has saved its state,
            // at the cost that the add may not survive a restore.
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The load is requested only when there is no saved state, so a recreated fragment does
        // not ask for the ad again.
        if (savedInstanceState == null) {
            onAccessEvent(new LoadInterstitialEvent(this,
                    (InterstitialAdvertisingContentInfo) getArguments().getSerializable(ARG_INFO)));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is cleared before destroy is called, so any callback during destroy sees no
        // controller: onInterstitialClosed then does not finish the activity and showIfReady
        // returns false.
        InterstitialController controller = mController;
        mController = null;
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * Called from LoadInterstitialEvent.onComplete with the refreshed Interstitial; picks its
     * current provider and loads through it.
     */
    void onInterstitialReceived(Interstitial interstitial) {
        if (interstitial.getCurrent() == null) {
            // a stored interstitial starts at its first provider
            interstitial.moveToNext();
        }
        // A null provider, a detached fragment or a type that isGoogle rejects all leave
        // mController null, so showIfReady keeps returning false and the screen goes on without an
        // ad.
        AdsProvider provider = interstitial.getCurrent();
        if (provider != null && getActivity() != null && isGoogle(provider.getType())) {
            // This fragment is passed as the InterstitialHost, so the controller's result reaches
            // onInterstitialLoaded or onInterstitialFailed.
            mController = new GoogleInterstitialAd(getActivity(), interstitial, this);
            mController.load();
        }
    }

    /**
     * True only for GOOGLE, GOOGLE_BIG and GOOGLE_DFP; every other provider type gets no
     * controller.
     */
    private static boolean isGoogle(AdsProvider.Type type) {
        return type == AdsProvider.Type.GOOGLE || type == AdsProvider.Type.GOOGLE_BIG || type == AdsProvider.Type.GOOGLE_DFP;
    }

    /**
     * @return false when no ad is loaded, so the caller goes on without it
     */
    public boolean showIfReady() {
        // All three must hold: a controller exists, its load finished, and it has not been
        // released.
        if (mController != null && mLoaded && !mController.isReleased()) {
            mController.showAd();
            return true;
        }
        return false;
    }

    @Override
    public void onInterstitialLoaded() {
        mLoaded = true;
        // With show_on_load set the ad shows as soon as it arrives; otherwise it waits for the
        // screen to call showIfReady.
        if (getArguments().getBoolean(ARG_SHOW_ON_LOAD)) {
            showIfReady();
        }
    }

    @Override
    public void onInterstitialFailed() {
        // After a failed load showIfReady returns false, so the caller carries on without the ad.
        mLoaded = false;
    }

    /**
     * The ad was shown and closed: the screen that waited for it may finish now.
     */
    @Override
    public void onInterstitialClosed() {
        // The close is ignored when the controller is gone or the activity does not implement
        // InterstitialListener.
        if (mController != null && getActivity() instanceof InterstitialListener) {
            ((InterstitialListener) getActivity()).finishActivity();
        }
    }

    /**
     * Serializable load request run by the data layer; it keeps the content info and reaches the
     * fragment again only through onComplete.
     */
    private static class LoadInterstitialEvent extends FragmentAccessEvent<InterstitialFragment> {

        private static final long serialVersionUID = 8230569104874931432L;
        private final InterstitialAdvertisingContentInfo mInfo;

        LoadInterstitialEvent(InterstitialFragment fragment, InterstitialAdvertisingContentInfo info) {
            super(fragment);
            mInfo = info;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // The holder carries the access callbacks and this event is the completion listener,
            // so the result comes back to onComplete.
            getDataManagerOrThrow().getAdsManager()
                    .refresh(mInfo)
                    .withAccessCallBack(holder)
                    .withCompleteListener(this)
                    .load();
        }

        @Override
        public void onComplete(@NonNull InterstitialFragment fragment, Command command) {
            Object result = command.getResult();
            // Only a CommonResponse wrapping an Interstitial reaches the fragment; any other
            // result, null included, is dropped without a callback.
            if (result instanceof AsyncDbHandler.CommonResponse) {
                Object item = ((AsyncDbHandler.CommonResponse) result).getItem();
                if (item instanceof Interstitial) {
                    fragment.onInterstitialReceived((Interstitial) item);
                }
            }
        }
    }
}

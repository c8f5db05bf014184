/*
 * Hosts a Google interstitial ad as an activity and finishes it when the ad closes, while
 * reporting its create, start and resume times to Firebase performance startup tracing before each
 * super call.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Bundle;

import com.google.android.gms.ads.AdActivity;
import com.google.firebase.perf.metrics.AppStartTrace;

import ru.pelraro.utils.ads.interstitial.AdActivityListener;

public class GoogleInterstitialActivity extends AdActivity implements AdActivityListener {
    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClosed() {
        // Skips finish when the activity is already finishing, so a repeated close callback has no
        // further effect.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The time is recorded before super.onCreate runs, so it marks the start of creation
        // rather than its end.
        AppStartTrace.setLauncherActivityOnCreateTime(
                "ru.pelraro.fragments.mailbox.GoogleInterstitialActivity");

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(
                "ru.pelraro.fragments.mailbox.GoogleInterstitialActivity");

        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(
                "ru.pelraro.fragments.mailbox.GoogleInterstitialActivity");

        super.onStart();
    }
}

/*
 * Opens a feedback editor. It extends WriteActivity directly, so no intent parameters are read.
 * The fragment is built with no arguments once WriteActivity's access check passes.
 */
package ru.pelraro.ui.writemail;

import android.os.Bundle;

import com.google.firebase.perf.metrics.AppStartTrace;

import ru.pelraro.fragments.mailbox.newmail.FeedbackFragment;
import ru.pelraro.fragments.mailbox.newmail.NewMailFragment;

public class FeedbackActivity extends WriteActivity {

    @Override
    protected NewMailFragment createContentFragment() {
        return FeedbackFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The name is recorded for Firebase Performance's app-start trace before super runs, so it
        // comes ahead of WriteActivity's own entry.
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.ui.writemail.FeedbackActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.ui.writemail.FeedbackActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.ui.writemail.FeedbackActivity");
        super.onStart();
    }
}

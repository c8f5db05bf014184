/*
 * Reopens an unsent message for editing. It builds the fragment straight from the intent's whole
 * extras bundle, so FilledMailActivity's getNewMailParameters and createFragment hooks are never
 * consulted here.
 */
package ru.pelraro.ui.writemail;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.firebase.perf.metrics.AppStartTrace;

import ru.pelraro.fragments.mailbox.newmail.NewMailFragment;
import ru.pelraro.fragments.mailbox.newmail.UnsentMailFragment;
import ru.pelraro.mailbox.content.AccessibilityException;

public class EditNewMailActivity extends FilledMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.ui.writemail.EditNewMailActivity");
        super.onCreate(savedInstanceState);
        // Added after super.onCreate, which sets the layout and queues the fragment. The flag asks
        // the platform to dismiss a non-secure keyguard while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    protected NewMailFragment createContentFragment() throws AccessibilityException {
        return UnsentMailFragment.newInstance(getIntent().getExtras());
    }

    @Override
    public void finish() {
        // applyIntentFlags adds no document flags below Lollipop. Only there, and only when this
        // activity is the root of its task, clearTask runs before the normal finish.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && isTaskRoot()) {
            clearTask();
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.ui.writemail.EditNewMailActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.ui.writemail.EditNewMailActivity");
        super.onStart();
    }
}

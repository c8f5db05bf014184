/*
 * Opens the editor for redirecting a message. It reuses FilledMailActivity's parameters from the
 * intent and only swaps in a fragment built by RedirectFragmentFactory.
 */
package ru.pelraro.ui.writemail;

import android.os.Bundle;

import com.google.firebase.perf.metrics.AppStartTrace;

import ru.pelraro.fragments.mailbox.newmail.NewMailFragment;
import ru.pelraro.fragments.mailbox.newmail.RedirectFragmentFactory;
import ru.pelraro.share.NewMailParameters;

public class RedirectActivity extends FilledMailActivity {

	@Override
	protected NewMailFragment createFragment(NewMailParameters parameters) {
		// Reached from createContentFragment once access is granted. The parameters are null if
		// extra_new_mail_params is missing.
		return RedirectFragmentFactory.newInstance(parameters);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.ui.writemail.RedirectActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.ui.writemail.RedirectActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.ui.writemail.RedirectActivity");
        super.onStart();
    }
}

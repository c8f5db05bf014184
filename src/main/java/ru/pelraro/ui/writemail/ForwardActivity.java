/*
 * Opens the editor for forwarding. It keeps FilledMailActivity's intent parameters and only
 * replaces the fragment with one from ForwardFragmentFactory.
 */
package ru.pelraro.ui.writemail;

import android.os.Bundle;

import com.google.firebase.perf.metrics.AppStartTrace;

import ru.pelraro.fragments.mailbox.newmail.ForwardFragmentFactory;
import ru.pelraro.fragments.mailbox.newmail.NewMailFragment;
import ru.pelraro.share.NewMailParameters;

public class ForwardActivity extends FilledMailActivity {

	@Override
	protected NewMailFragment createFragment(NewMailParameters parameters) {
		// Called from createContentFragment during the access event. The parameters may be null
		// when the intent carries no extra_new_mail_params.
		return ForwardFragmentFactory.newInstance(parameters);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.ui.writemail.ForwardActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.ui.writemail.ForwardActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.ui.writemail.ForwardActivity");
        super.onStart();
    }
}

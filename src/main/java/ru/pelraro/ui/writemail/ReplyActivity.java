/*
 * Opens the reply editor and picks a smart-reply or a regular reply fragment according to the
 * folder the screen was opened from. Both fragment kinds receive the same optional smart-reply
 * parameters from the intent.
 */
package ru.pelraro.ui.writemail;

import android.os.Bundle;

import com.google.firebase.perf.metrics.AppStartTrace;

import ru.pelraro.fragments.mailbox.SmartReplyFragmentParams;
import ru.pelraro.fragments.mailbox.newmail.NewMailFragment;
import ru.pelraro.fragments.mailbox.newmail.ReplyFragmentFactory;
import ru.pelraro.fragments.mailbox.newmail.SmartReplyFragmentFactory;
import ru.pelraro.share.NewMailParameters;

public class ReplyActivity extends FilledMailActivity {

	private SmartReplyFragmentParams getSmartReplyParams() {
		// Null when the intent has no extra_smart_reply_params. That null is passed on to
		// whichever factory is chosen.
		return (SmartReplyFragmentParams) getIntent().getSerializableExtra("extra_smart_reply_params");
	}

	@Override
	protected NewMailFragment createFragment(NewMailParameters parameters) {
        // isPreviousFolderSpecial is true only for the one folder id it checks. Any other id, or a
        // missing extra that defaults to -1, selects ReplyFragmentFactory.
        return isPreviousFolderSpecial() ? SmartReplyFragmentFactory.newInstance(parameters,
                getSmartReplyParams()) : ReplyFragmentFactory.newInstance(parameters,
                getSmartReplyParams());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.ui.writemail.ReplyActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.ui.writemail.ReplyActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.ui.writemail.ReplyActivity");
        super.onStart();
    }
}

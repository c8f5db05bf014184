/*
 * Opens the editor for shared content. getNewMailParameters parses the launching intent with a
 * ShareParser instead of reading a serialized extra, and getShareParser is the hook subclasses use
 * to swap the parser. Building the fragment logs a share-extension view event.
 */
package ru.pelraro.ui.writemail;

import android.os.Bundle;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.my.mail.R;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.fragments.mailbox.newmail.NewMailFragment;
import ru.pelraro.fragments.mailbox.newmail.ShareFragmentFactory;
import ru.pelraro.share.NewMailParameters;
import ru.pelraro.share.ShareParser;
import ru.pelraro.share.parsers.ShareComponentProvider;
import ru.pelraro.util.MessageNotifier;

public class SharingActivity extends FilledMailActivity {

	@Override
	protected NewMailParameters getNewMailParameters() {
		ShareParser shareParser = getShareParser();
		NewMailParameters params = shareParser.parse(getIntent());
		// A parsing error only shows the error_adding_attach message. The parameters are still
		// returned, so the editor opens with whatever the parser produced.
		if(params.getParsingException() != null) {
			MessageNotifier.from(getContext()).createBuilder().error().message(R.string.error_adding_attach).show();
		}
		return params;
	}

	protected ShareParser getShareParser() {
		// Default parser; MailToMySelfActivity returns a different one here.
		return ShareComponentProvider.createDefaultParser(getApplicationContext());
	}

	@Override
	@Analytics
	protected NewMailFragment createFragment(NewMailParameters parameters) {
		ShareFragmentFactory fragment = ShareFragmentFactory.newInstance(parameters);
		LinkedHashMap<String,String> parametersAnalytics = new LinkedHashMap<String, String>();
		// Logged when the fragment is built during the access event, separately from the
		// EditMessage_View event that WriteActivity.onCreate logs. AnalyticsExempt activities skip
		// it.
		if(!(this instanceof AnalyticsExempt)) {
			AnalyticsTracker.from(this).logEvent("EditMessage_ShareExtension_View",parametersAnalytics);
		}
		return fragment;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.ui.writemail.SharingActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.ui.writemail.SharingActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.ui.writemail.SharingActivity");
        super.onStart();
    }
}

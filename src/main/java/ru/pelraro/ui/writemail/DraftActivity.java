/*
 * Opens the editor for a draft. FilledMailActivity supplies the parameters from the intent, and
 * this class swaps in a DraftMailFragment and logs a view event when that fragment is built. The
 * lifecycle overrides record start times for Firebase Performance and then defer to the parent.
 */
package ru.pelraro.ui.writemail;

import android.os.Bundle;

import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.fragments.mailbox.newmail.DraftMailFragment;
import ru.pelraro.fragments.mailbox.newmail.NewMailFragment;
import ru.pelraro.share.NewMailParameters;

public class DraftActivity extends FilledMailActivity {

	@Override
	@Analytics
	protected NewMailFragment createFragment(NewMailParameters params) {
		DraftMailFragment fragment =  DraftMailFragment.newInstance(params);
		LinkedHashMap<String,String> parameters = new LinkedHashMap<String, String>();
		// The event goes out with an empty parameter map. WriteActivity.onCreate logs the same
		// event name with a PushReply entry. Activities implementing AnalyticsExempt skip it.
		if(!(this instanceof AnalyticsExempt)) {
			AnalyticsTracker.from(this).logEvent("EditMessage_View",parameters);
		}
		return fragment;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call runs before super, so the trace records DraftActivity, then FilledMailActivity,
        // then WriteActivity, in that order.
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.ui.writemail.DraftActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.ui.writemail.DraftActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.ui.writemail.DraftActivity");
        super.onStart();
    }
}

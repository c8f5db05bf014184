/*
 * Runs one named experiment in three places: tagging a request URI, choosing how the login
 * activity restarts, and showing an alternative screen. Each public method builds one Runnable for
 * the experiment group and one for the default group, then passes both to runExperiment.
 * runExperiment configures an ExperimentBuilder with the fixed name and two domain strings, and
 * starts it. The restart actions also log EVENT_EXPERIMENT_PASSED, with isExperiment set to the
 * group, unless the context is AnalyticsExempt.
 */
package ru.pelraro.mailapp.experiment;

import android.content.Context;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.mailapp.MailRuLoginActivity;

public class LoginExperiment {
	public static final String EXPERIMENT_ID = "Experiment_simple_signin";
	public static final String PARAM_IS_EXPERIMENT = "isExperiment";
	public static final String EVENT_EXPERIMENT_PASSED = "Experiment_simple_signin_Event";
	
	/**
	 * Appends the ExperimentID and isExperiment query parameters to the builder it was given. It
	 * mutates that builder rather than making a copy.
	 */
	private static class AddParamAction implements Runnable {
		private Uri.Builder mBuilder;
		private boolean mIsExperiment;

		AddParamAction(Uri.Builder builder, boolean isExperiment) {
			mBuilder = builder;
			mIsExperiment = isExperiment;
		}

		@Override
		public void run() {
			mBuilder.appendQueryParameter("ExperimentID", EXPERIMENT_ID);
			mBuilder.appendQueryParameter(PARAM_IS_EXPERIMENT, String.valueOf(mIsExperiment));
		}
	}
	
	/**
	 * getContext returns the activity itself, so the AnalyticsExempt check tests the activity's
	 * own interfaces.
	 */
	private abstract class ActivityAction implements Runnable {
		MailRuLoginActivity mActivity;

		ActivityAction(MailRuLoginActivity activity) {
			mActivity = activity;
		}

		Context getContext() {
			return mActivity;
		}
	}
	
	private class ExperimentAction extends ActivityAction {

		ExperimentAction(MailRuLoginActivity activity) {
			super(activity);
		}

		@Analytics
		@Override
		public void run() {
			mActivity.reloadWithLaunchIntent();
			Context context = getContext();
			Map<String, String> eventParams = new LinkedHashMap<String, String>();
			eventParams.put(PARAM_IS_EXPERIMENT, String.valueOf(true));
			// An activity that implements AnalyticsExempt still reloads, but it logs nothing.
			if (!(context instanceof AnalyticsExempt)) {
				AnalyticsTracker.from(context).logEvent(EVENT_EXPERIMENT_PASSED, eventParams);
			}
		}
	}
	
	private class DefaultAction extends ActivityAction {

		DefaultAction(MailRuLoginActivity activity) {
			super(activity);
		}

		@Analytics
		@Override
		public void run() {
			mActivity.retryWithLaunchIntent();
			Context context = getContext();
			Map<String, String> eventParams = new LinkedHashMap<String, String>();
			// The event name is the same as in the experiment branch, so only the isExperiment
			// value, false here, tells the two groups apart.
			eventParams.put(PARAM_IS_EXPERIMENT, String.valueOf(false));
			if (!(context instanceof AnalyticsExempt)) {
				AnalyticsTracker.from(context).logEvent(EVENT_EXPERIMENT_PASSED, eventParams);
			}
		}
	}
	
	private class ExperimentOutlookScreenAction extends ActivityAction {

		ExperimentOutlookScreenAction(MailRuLoginActivity activity) {
			super(activity);
		}

		@Override
		public void run() {
			mActivity.showOutlookScreen();
		}

	}
	
	
	public void addParams(Context context, Uri.Builder builder) {
		// Both actions wrap the same builder, so the flag written into the URI depends on which of
		// the two actions runs.
		runExperiment(context, new AddParamAction(builder, true), new AddParamAction(builder, false));
	}
	
	public void runLoginExperiment(MailRuLoginActivity activity) {
		runExperiment(activity, new ExperimentAction(activity), new DefaultAction(activity));
	}
	
	public void runOutlookExperiment(MailRuLoginActivity activity) {
		runExperiment(activity, new ExperimentOutlookScreenAction(activity), null);
	}
	
	private void runExperiment(Context context, Runnable experimentAction, Runnable defaultAction) {
		// The application context is passed rather than the activity. All three entry points share
		// this name and these domains, so they report under one experiment.
		ExperimentBuilder.create(context.getApplicationContext()).setName(EXPERIMENT_ID)
			.addDomain("hotmail")
			.addDomain("wirtualna_pl")
			.setDefaultAction(defaultAction)
			.setExperimentAction(experimentAction)
			.start();
	}
	
}

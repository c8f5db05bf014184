/*
 * Hosts the message editor. onCreate sets the layout and toolbar and attaches a send-location
 * interstitial. On a fresh start only, it runs an access event that checks authorization and adds
 * the fragment from createContentFragment into fragment_container. Later callbacks either finish
 * the activity or look up that same fragment and forward to it, doing nothing when it is absent.
 */
package ru.pelraro.ui.writemail;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.my.mail.R;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.fragments.mailbox.InterstitialFragment;
import ru.pelraro.fragments.mailbox.MailItemsCallback;
import ru.pelraro.fragments.mailbox.newmail.NewMailFragment;
import ru.pelraro.mailbox.cmd.database.InterstitialAdvertisingContentInfo;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.Permission;
import ru.pelraro.ui.AccessActivity;
import ru.pelraro.ui.AccessorFragment;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.uikit.dialog.ActionDialog;
import ru.pelraro.util.BaseAppReporter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "WriteActivity")
public class WriteActivity extends AccessActivity implements InterstitialFragment.InterstitialListener, MailItemsCallback,
		NewMailFragment.NewMailFragmentCallbacks, ActionDialog.DialogActionListener {

	private static final Log LOG = Log.getLog(WriteActivity.class);

	/**
	 * Both factories call applyIntentFlags, so on Lollipop and later each launch starts a separate
	 * document task instead of reusing an open editor.
	 */
	public static Intent createIntent(Context context, Class<?> clazz) {
		Intent intent = new Intent(context, clazz);
		applyIntentFlags(intent);
		return intent;
	}

	public static Intent createActionIntent(String action) {
		Intent intent = new Intent(action);
		applyIntentFlags(intent);
		return intent;
	}

	private static void applyIntentFlags(Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		}
	}

	@Analytics
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.ui.writemail.WriteActivity");
		super.onCreate(savedInstanceState);
		// The layout must be set before setupToolbar, which finds the toolbar inside it.
		setContentView(R.layout.activity_write_message);
		setupToolbar();
		// On recreation the fragment manager restores the existing fragment, so adding it again
		// would give a second editor. The access event therefore runs only on a fresh start.
		if (savedInstanceState == null) {
			AccessorFragment accessorFragment = getAccessor();
			accessorFragment.performAccess(new AddFragmentAccess(accessorFragment));
		}
		// Attached on every creation, recreation included. finishAfterInterstitial later looks it
		// up by the INTERSTITIAL tag.
		InterstitialFragment.attach(this, new InterstitialAdvertisingContentInfo(Advertising.Location.SEND), false);
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("PushReply", String.valueOf(isLaunchFromPush()));
		if (!(this instanceof AnalyticsExempt)) {
			AnalyticsTracker.from(this).logEvent("EditMessage_View", parameters);
		}
	}

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Shows the up button with a cancel icon and removes the action bar shadow by setting
		// elevation to 0.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_cancel);
	}

	protected NewMailFragment createContentFragment() throws AccessibilityException {
		return new NewMailFragment();
	}

	@Override
	public void onBackPressed() {
		NewMailFragment fragment = (NewMailFragment) getSupportFragmentManager().findFragmentById(
				R.id.fragment_container);
		// If the fragment cannot close immediately, it receives onCloseRequested and the activity
		// stays open. With no fragment, or one that can close, the default back handling runs.
		if (fragment != null && !fragment.canCloseImmediately()) {
			fragment.onCloseRequested();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void startRequestPermissions(List<Permission> permissions) {
		// The request code is the storage-permission one, whatever permissions the list holds.
		askForPermissions(permissions, RequestCode.GET_EXTERNAL_STORAGE_PERMISSION);
	}

	@Override
	public void onFolderLoginCancelled(MailBoxFolder folder) {
		finish();
	}

	@Override
	public void finishActivity() {
		finish();
	}

	@Override
	public void finishAfterInterstitial() {
		InterstitialFragment interstitialFragment = (InterstitialFragment) findFragmentByTag("INTERSTITIAL");
		if (interstitialFragment != null && interstitialFragment.isAdded()) {
			// When the ad is shown, the activity stays open here. It finishes at once if the ad is
			// not ready, or if the interstitial fragment is missing or not added.
			if (!interstitialFragment.showIfReady()) {
				finish();
			}
		} else {
			finish();
		}
	}

	private NewMailFragment findContentFragment(){
		FragmentManager fm = getSupportFragmentManager();
		// Returns null until the access event has added the fragment, for example while
		// authorization fails. The callbacks below check for that.
		return (NewMailFragment) fm.findFragmentById(R.id.fragment_container);
	}

	@Override
	public void applyDateRange(Date start, Date end, String serverId) {
		NewMailFragment fragment = findContentFragment();
		if (fragment != null) {
			fragment.applyDateRange(start, end, serverId);
		}
	}

	@Override
	public void setSearchQuery(String query) {
		NewMailFragment fragment = findContentFragment();
		if (fragment != null) {
			fragment.setSearchQuery(query);
		}
	}

	@Override
	public void setSearchFolder(String folder) {
		NewMailFragment fragment = findContentFragment();
		if (fragment != null) {
			fragment.setSearchFolder(folder);
		}
	}

	@Override
	public boolean checkPeriod(String folder, BaseAppReporter.Period fragmentFolderPeriod) {
		NewMailFragment fragment = findContentFragment();
		if (fragment != null) {
			return fragment.checkPeriod(folder, fragmentFolderPeriod);
		}
		return false;
	}

	/**
	 * Uses the accessor fragment's access mechanism, so the editor is added only after
	 * authorization succeeds. An AccessibilityException from the check or from
	 * createContentFragment stops the event before any transaction.
	 */
	private static class AddFragmentAccess extends FragmentAccessEvent<AccessorFragment> {

		private static final long serialVersionUID = 4707381100629329795L;

		protected AddFragmentAccess(AccessorFragment fragment) {
			super(fragment);
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			getDataManagerOrThrow().checkAuthAccessOrThrow();
			WriteActivity activity = (WriteActivity) getFragmentOrThrow().getActivity();
			// commitAllowingStateLoss lets the add proceed even if access completes after the
			// state was saved.
			activity.getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, activity.createContentFragment(), "write_fragment")
					.commitAllowingStateLoss();
			// Attaches the fragment immediately, so findFragmentById can see it before
			// onEventComplete runs.
			activity.getSupportFragmentManager().executePendingTransactions();
			onEventComplete();
		}
	}

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.ui.writemail.WriteActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.ui.writemail.WriteActivity");
        super.onStart();
    }
}

/*
 * Shows the user's mail accounts and, once one is picked, starts the settings screen named by the
 * intent's action extra with that account's login. The visibility controller from the intent
 * decides which accounts may be picked. It does this by checking each account's stored type and
 * unauthorized marker in the platform account manager. With no accounts the screen closes at once.
 * With one enabled account the action starts straight away, without showing a list. Otherwise a
 * list with a permissions footer is shown and each tap is checked again before launching.
 */
package ru.pelraro.mailapp;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.my.mail.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.fragments.adapter.AccountListAdapter;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.BaseMailActivity;

public class ChooseAccountActivity extends BaseMailActivity implements AdapterView.OnItemClickListener {
	/**
	 * Each constant pairs a footer string resource (0 for none) with the authenticator types it
	 * allows; an empty type list means every type is allowed.
	 */
	public enum VisibilityController {
		ALL(0),
		SMS(R.string.choose_activity_header_text,
				Authenticator.Type.SMS);

		private List<Authenticator.Type> mPermittedTypes;
		private int mPermissionsStrRes;

		VisibilityController(int permissionsStrRes, Authenticator.Type... authType) {
			mPermissionsStrRes = permissionsStrRes;
			mPermittedTypes = new ArrayList<Authenticator.Type>(Arrays.asList(authType));
		}

		/**
		 * The resource is formatted with the short app name as its argument, so for SMS the footer
		 * text embeds that name; ALL has resource 0 and yields an empty string.
		 */
		public String getPermissionsStr(Context context) {
			return mPermissionsStrRes != 0 ? context.getString(mPermissionsStrRes, context.getString(R.string.app_name_short)) : "";
		}

		/**
		 * Scans accounts of type "com.my.mail" for the first whose name equals the login and
		 * judges it by its stored "type" user data; if no account matches, the result is false.
		 */
		public boolean isEnabled(AccountManagerWrapper accountManager, String login) {
			boolean enabled = false;
			for (Account acc : accountManager.getAccountsByType("com.my.mail")) {
				if (acc.name.equals(login)) {
					enabled = isEnabled(accountManager, login, accountManager.getUserData(acc, "type"));
					break;
				}
			}
			return enabled;
		}

		/**
		 * An account passes only with a non-empty type and no unauthorized marker, and then either
		 * any type is allowed or its type is listed. Type.valueOf runs only when the list is
		 * non-empty, and it throws for a name that is not an enum constant.
		 */
		protected boolean isEnabled(AccountManagerWrapper accountManager, String login, String type) {
			return !TextUtils.isEmpty(type) && !isUnauthorized(login, accountManager) &&
					(mPermittedTypes.isEmpty() || mPermittedTypes.contains(Authenticator.Type.valueOf(type)));
		}

		/**
		 * Builds an Account from the login and the same account type, then compares its
		 * "key_unauthorized" user data with "value_unauthorized"; a missing value counts as
		 * authorized.
		 */
		private boolean isUnauthorized(String login, AccountManagerWrapper accountManager) {
			Account account = new Account(login, "com.my.mail");
			return "value_unauthorized".equals(
					accountManager.getUserData(account, "key_unauthorized"));
		}
	}

	/**
	 * Each action names the feature handed to the list adapter (null for some) and the activity
	 * class launched for the chosen account; PAYMENTS and ADD_PHONE open the same web view
	 * activity.
	 */
	public enum Action {
		EDIT_FOLDERS_LIST(MailFeature.EDIT_FOLDERS_LIST, FoldersSettingsActivity.class),
		FILTERS(MailFeature.FILTERS, FiltersSettingsActivity.class),
		DELETE_ACCOUNT(null, DeleteAccountActivity.class),
		CHANGE_PHONE(null, AccountPhoneSettingsActivity.class),
		PAYMENTS(null, AuthorizedWebViewActivity.class),
		ADD_PHONE(MailFeature.ADD_PHONE, AuthorizedWebViewActivity.class);

		private final MailFeature mMailFeature;
		private final Class<?> clazz;

		Action(MailFeature feature, Class<?> clazz) {
			mMailFeature = feature;
			this.clazz = clazz;
		}
	}

	private AccountListAdapter adapter;

	private VisibilityController visibilityController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.mailapp.ChooseAccountActivity");
		super.onCreate(savedInstanceState);
		// Every extra read below goes through getIntent(), so a null intent or a missing action is rejected up front.
		if (getIntent() == null || getAction() == null) {
			throw new IllegalArgumentException("Should specify Action");
		}

		// Must run before the adapter is built, because the adapter and the single-account check
		// both use the controller.
		loadVisibilityController();

		List<MailboxProfile> accounts = CommonDataManager.from(this.getApplicationContext()).getAccounts();
		adapter = new AccountListAdapter(this, visibilityController, getAction().mMailFeature);
		adapter.setAccounts(accounts);

		// Single-account example: one profile whose account is enabled starts the action and
		// closes this screen at once, so no layout is ever set. If that account is disabled, the
		// list is shown instead, so the footer can explain the restriction.
		if (accounts.isEmpty()) {
			finish();
		} else if (accounts.size() == 1) {
			MailboxProfile account = accounts.get(0);
			if(visibilityController.isEnabled(Authenticator.getAccountManagerWrapper(getApplication()), account.getLogin())) {
				launchAction(accounts.get(0));
				finish();
			} else {
				showAccountList();
			}
		} else {
			showAccountList();
		}
		// Reached on every branch, including right after finish().
		afterCreate();
	}

	@Override
	public void onDestroy() {
		adapter.unregisterAccountsObserver();
		super.onDestroy();
	}

	/**
	 * A missing or empty extra falls back to ALL; any other value must match a constant name
	 * exactly, or valueOf throws.
	 */
	private void loadVisibilityController() {
		String visCntrl = getIntent().getStringExtra(getString(R.string.extra_visibility_controller));
		if (TextUtils.isEmpty(visCntrl)) {
			visibilityController = VisibilityController.ALL;
		} else {
			visibilityController = VisibilityController.valueOf(visCntrl);
		}
	}

	private Action getAction() {
		String actionStr = getIntent().getStringExtra(getString(R.string.extra_action));
		// Returns null when no action extra is given; onCreate rejects that up front.
		return TextUtils.isEmpty(actionStr) ? null : Action.valueOf(actionStr);
	}

	private void showAccountList() {
		setContentView(R.layout.account_chooser);
		ListView listView = (ListView) findViewById(R.id.listView);
		// The footer is added before setAdapter, and it carries the controller's permission text
		// above it, separated by the dimension's top margin.
		int footerMargin = getResources()
				.getDimensionPixelSize(
						R.dimen.account_chooser_footer_margin);
		listView.addFooterView(
				createFooterView(
						this,
						visibilityController.getPermissionsStr(this),
						footerMargin
				),
				new Object(),//footer is not selectable
				false
		);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.choose_account);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The cast requires the text view's parent in the footer layout to be a LinearLayout;
	 * inflating with a null root keeps the view unattached until the list adds it.
	 */
	public static View createFooterView(Context context, String permissionsStr, int topMargin) {
		View rootView = LayoutInflater.from(context).inflate(
				R.layout.account_options_footer_view, null, false);
		TextView textView = (TextView) rootView.findViewById(R.id.text);
		((LinearLayout.LayoutParams)textView.getLayoutParams()).
				topMargin = topMargin;
		textView.setText(permissionsStr);
		return rootView;
	}

	/**
	 * Copies every incoming extra except the action key and adds the login under "account_login",
	 * the key the folders and filters screens read.
	 */
	private void launchAction(MailboxProfile login) {
		Action action = getAction();
		if (action != null) {
			Intent intent = new Intent(this, action.clazz);
			Bundle extras = new Bundle(getIntent().getExtras());
			extras.remove(getString(R.string.extra_action));
			intent.putExtras(extras);
			intent.putExtra("account_login", login.getLogin());
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(getApplication());
		MailboxProfile login = adapter.getProfile(position);
		if (visibilityController.isEnabled(accountManager, login.getLogin())) {
			launchAction(adapter.getProfile(position));
		}
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.mailapp.ChooseAccountActivity");
		super.onResume();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.mailapp.ChooseAccountActivity");
		super.onStart();
	}
}

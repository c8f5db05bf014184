/*
 * Runs a multi-step phone number change for one account, shown as fragments in R.id.container.
 * showPhoneConfirm, showOldPhoneConfirm and showNewPhoneConfirm each build the next fragment's
 * arguments and replace the container content. Each also pushes a back-stack entry named after a
 * new State and stores that State in currentState. Back presses go through currentState, which
 * either finishes or resets itself and pops to an earlier named entry. The state survives
 * recreation through the saved Bundle, and finishWithNewPhone ends the flow by storing the new
 * phone in account user data.
 */
package ru.pelraro.mailapp;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.my.mail.R;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.fragments.mailbox.MailItemsCallback;
import ru.pelraro.fragments.mailbox.PhoneSettingsCallbacks;
import ru.pelraro.fragments.settings.ChangePhoneFragment;
import ru.pelraro.fragments.settings.NewPhoneConfirmFragment;
import ru.pelraro.fragments.settings.OldPhoneConfirmFragment;
import ru.pelraro.fragments.settings.PhoneConfirmFragment;
import ru.pelraro.mailbox.content.SnackbarUpdater;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.util.BaseAppReporter;
import ru.pelraro.util.MessageNotifier;
import ru.pelraro.utils.PhoneUtils;

public class AccountPhoneSettingsActivity extends BaseMailActivity implements PhoneSettingsCallbacks, MailItemsCallback {
    /**
     * The current step of the flow; it decides what back does and is saved into the instance
     * Bundle under "state".
     */
    private State currentState;
    /**
     * Created in onCreate before any fragment can call showSnackbar.
     */
    private SnackbarUpdater snackbarUpdater;

    @Override
    @Analytics
    protected void onCreate(Bundle savedInstanceState) {
        // Reports this activity's onCreate time to Firebase Performance under its class name
        // before super runs.
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.mailapp.AccountPhoneSettingsActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_settings_activity);
        this.snackbarUpdater = new SnackbarUpdater((ViewGroup) findViewById(R.id.coordinator_layout), LayoutInflater.from(getContext()), getContext());
        initToolbar();
        initFragment(savedInstanceState);
        Map<String, String> map = new LinkedHashMap<>();
        // The empty map means the view event carries no parameters; the event is skipped when the
        // activity is AnalyticsExempt.
        if (!((Object) this instanceof AnalyticsExempt)) {
            AnalyticsTracker.from(this).logEvent("PhoneNumber_View", map);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.account_settings_change_phone_title);
        // The toolbar's navigation button closes the whole flow whatever the current step, unlike
        // the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountPhoneSettingsActivity.this.finish();
            }
        });
    }

    private void initFragment(Bundle savedInstanceState) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ChangePhoneFragment fragment = createSettingsFragment();
        // Only a fresh start adds the first fragment, as a back-stack entry named after
        // ChangePhoneState that later pops return to. After recreation the fragment manager
        // restores its own fragments and back stack, so only the state is read back.
        if (savedInstanceState == null) {
            this.currentState = new ChangePhoneState();
            transaction.add(R.id.container, fragment).addToBackStack(this.currentState.getFragmentTransactionName()).commit();
            return;
        }
        this.currentState = (State) savedInstanceState.getSerializable("state");
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back-stack pop never runs and each State picks
        // between popping and finishing. Otherwise back on the first step would pop its entry and
        // leave an empty container.
        this.currentState.onBackPressed(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", this.currentState);
    }

    private ChangePhoneFragment createSettingsFragment() {
        ChangePhoneFragment settingsFragment = new ChangePhoneFragment();
        settingsFragment.setArguments(new Bundle());
        return settingsFragment;
    }

    @Override
    public void backToChangePhone() {
        this.currentState = new ChangePhoneState();
        // Flag 0 pops every entry above the named one but keeps that entry, so ChangePhoneFragment
        // is shown again.
        getSupportFragmentManager().popBackStack(this.currentState.getFragmentTransactionName(), 0);
    }

    @Override
    public void showPhoneConfirm(String regToken, int phoneNumberLength, int resendWaitSeconds) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        PhoneConfirmFragment fragment = new PhoneConfirmFragment();
        Bundle args = new Bundle();
        args.putString("reg_token", regToken);
        args.putInt("code_length", phoneNumberLength);
        args.putInt("wait_seconds", resendWaitSeconds);
        // The phone is the one currently stored for the account whose login came in the launching
        // Intent.
        args.putString("phone", getAccountPhone(this, getIntent().getStringExtra("account_login")));
        fragment.setArguments(args);
        this.currentState = new PhoneConfirmState();
        // Replace plus addToBackStack records this step under the new state's name, so a later pop
        // can return to it.
        transaction.replace(R.id.container, fragment).addToBackStack(this.currentState.getFragmentTransactionName()).commit();
    }

    public static String getAccountPhone(Context context, String login) {
        // Reads the phone_number user data of the app's account with this login, then passes it
        // through PhoneUtils.addPlusPrefix.
        String phone = Authenticator.getAccountManagerWrapper(context.getApplicationContext()).getUserData(new Account(login, "com.my.mail"), "phone_number");
        return PhoneUtils.addPlusPrefix(phone);
    }

    private void saveAccountPhone(String phone) {
        // The phone is stored in the form PhoneUtils.digitsOnly returns; getAccountPhone applies
        // addPlusPrefix when reading it back.
        String phoneDigitsOnly = PhoneUtils.digitsOnly(phone);
        Account account = new Account(getIntent().getStringExtra("account_login"), "com.my.mail");
        Authenticator.getAccountManagerWrapper(getApplication()).setUserData(account, "phone_number", phoneDigitsOnly);
    }

    @Override
    @Analytics
    public void showOldPhoneConfirm(String regTokenCheck) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        OldPhoneConfirmFragment fragment = new OldPhoneConfirmFragment();
        Bundle args = new Bundle();
        args.putString("reg_token_check", regTokenCheck);
        fragment.setArguments(args);
        // While OldPhoneConfirmFragment is shown the state is NewPhoneState, and its back-stack
        // entry is the one NewPhoneConfirmState pops back to.
        this.currentState = new NewPhoneState();
        transaction.replace(R.id.container, fragment).addToBackStack(this.currentState.getFragmentTransactionName()).commit();
        Map<String, String> values = new LinkedHashMap<>();
        values.put("Action", String.valueOf("ConfirmOld_ConfirmSuccess"));
        if (!((Object) this instanceof AnalyticsExempt)) {
            AnalyticsTracker.from(this).logEvent("PhoneNumber_Action", values);
        }
    }

    @Override
    public void showNewPhoneConfirm(String regTokenCheck, String regToken, int phoneNumberLength, int resendWaitSeconds, String phoneNumber) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        NewPhoneConfirmFragment fragment = new NewPhoneConfirmFragment();
        Bundle args = new Bundle();
        args.putString("reg_token_check", regTokenCheck);
        args.putString("reg_token", regToken);
        args.putInt("code_length", phoneNumberLength);
        args.putInt("wait_seconds", resendWaitSeconds);
        args.putString("phone", phoneNumber);
        fragment.setArguments(args);
        // Back from this step pops to the entry named NewPhoneState, which brings back the
        // old-phone confirmation screen. That entry must already exist from showOldPhoneConfirm.
        this.currentState = new NewPhoneConfirmState();
        transaction.replace(R.id.container, fragment).addToBackStack(this.currentState.getFragmentTransactionName()).commit();
    }

    @Override
    @Analytics
    public void finishWithNewPhone(String phoneNumber) {
        // The phone is saved before the confirmation message and finish. finish only schedules the
        // close, so the analytics event below is still logged.
        saveAccountPhone(phoneNumber);
        MessageNotifier.from(getContext()).createBuilder().message(R.string.phone_number_changed).show();
        finish();
        Map<String, String> values = new LinkedHashMap<>();
        values.put("Action", String.valueOf("ConfirmNew_ConfirmSuccess"));
        if (!((Object) this instanceof AnalyticsExempt)) {
            AnalyticsTracker.from(this).logEvent("PhoneNumber_Action", values);
        }
    }

    @Override
    public boolean showSnackbar(String message, BaseAppReporter.Period period) {
        // Passes the period's snackbar value to the updater built in onCreate, and always reports
        // true.
        this.snackbarUpdater.show(message, period.getSnackbarValue());
        return true;
    }

    // Back navigation step of the phone change flow, kept across activity recreation.
    private static abstract class State implements Serializable {
        /**
         * The back-stack entry name, used both when a step is pushed and when popBackStack targets
         * it.
         */
        private final String TRANSACTION_NAME;

        /**
         * Subclasses are static nested classes that hold only the name, so serializing a state
         * does not pull in the activity; they get the activity as a parameter instead.
         */
        abstract void onBackPressed(AccountPhoneSettingsActivity accountPhoneSettingsActivity);

        State(String name) {
            this.TRANSACTION_NAME = name;
        }

        public String getFragmentTransactionName() {
            return this.TRANSACTION_NAME;
        }
    }

    /**
     * The first step: back leaves the flow, since nothing comes before it.
     */
    private static class ChangePhoneState extends State {
        ChangePhoneState() {
            super("ChangePhoneState");
        }

        @Override
        void onBackPressed(AccountPhoneSettingsActivity activity) {
            activity.finish();
        }
    }

    /**
     * Back from the code confirmation returns to the phone entry screen.
     */
    private static class PhoneConfirmState extends State {
        PhoneConfirmState() {
            super("PhoneConfirmState");
        }

        @Override
        void onBackPressed(AccountPhoneSettingsActivity activity) {
            // currentState changes before the pop, so a later save or back press sees the step
            // being returned to.
            activity.currentState = new ChangePhoneState();
            activity.getSupportFragmentManager().popBackStack(activity.currentState.getFragmentTransactionName(), 0);
        }
    }

    /**
     * The step set by showOldPhoneConfirm; back from it also returns to the phone entry screen.
     */
    private static class NewPhoneState extends State {
        NewPhoneState() {
            super("NewPhoneState");
        }

        @Override
        void onBackPressed(AccountPhoneSettingsActivity activity) {
            activity.currentState = new ChangePhoneState();
            activity.getSupportFragmentManager().popBackStack(activity.currentState.getFragmentTransactionName(), 0);
        }
    }

    /**
     * Back from confirming the new phone returns to the old-phone confirmation entry, not to the
     * first screen.
     */
    private static class NewPhoneConfirmState extends State {
        NewPhoneConfirmState() {
            super("NewPhoneConfirmState");
        }

        @Override
        void onBackPressed(AccountPhoneSettingsActivity activity) {
            activity.currentState = new NewPhoneState();
            activity.getSupportFragmentManager().popBackStack(activity.currentState.getFragmentTransactionName(), 0);
        }
    }

    @Override
    protected void onResume() {
        // Records the resume time the same way onCreate records its time, before the super call.
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.mailapp.AccountPhoneSettingsActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Records the start time in the same way, before the super call.
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.mailapp.AccountPhoneSettingsActivity");
        super.onStart();
    }
}

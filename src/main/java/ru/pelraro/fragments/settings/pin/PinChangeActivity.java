/*
 * Activity that hosts either PIN setup or PIN validation, chosen by the intent action. A title
 * resource may come in as an extra, and snackbars are shown in the coordinator layout. A
 * successful VALIDATE_PIN result closes the activity.
 */
package ru.pelraro.fragments.settings.pin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.my.mail.R;

import ru.pelraro.fragments.utils.BackNavigationClickListener;
import ru.pelraro.mailbox.content.SnackbarUpdater;
import ru.pelraro.ui.CustomToolbar;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.util.BaseAppReporter;
import ru.pelraro.util.Reporter;

public class PinChangeActivity extends PinBaseActivity {

    private SnackbarUpdater snackbarUpdater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the create time for Firebase Performance's app start trace before any other
        // work.
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.fragments.settings.pin.PinChangeActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_change);
        CustomToolbar toolbar = (CustomToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new BackNavigationClickListener(this));

        // -100 is the sentinel for a missing extra, in which case the toolbar keeps its layout
        // title.
        int titleRes = getIntent().getIntExtra("pin_change_extra_key_title", -100);
        if (titleRes != -100) {
            toolbar.setTitle(getString(titleRes));
        }
        snackbarUpdater = new SnackbarUpdater((ViewGroup) findViewById(R.id.coordinator_layout), LayoutInflater.from(getContext()), getContext());
        // Fragments are added only on first creation. After recreation the fragment manager
        // restores the existing one, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            String action = getIntent().getAction();
            // Any other or missing action leaves the container empty.
            if ("action_set_pin".equals(action)) {
                addFragment(R.id.fragment_container, new SetPinFragment());
            } else if ("action_validate_pin".equals(action)) {
                // Lockout is checked under this activity's own key, pin_lock_time_change, so
                // attempts here count separately from PinValidateActivity's.
                if(ValidatePinOverflowErrorFragment.isAttemptsExceeded(this, getLockTimeKey())) {
                    // Pending reports are flushed before the lockout screen is shown.
                    Reporter.from(getContext()).flush();
                    addFragment(R.id.fragment_container, ValidatePinOverflowErrorFragment.newInstance());
                } else {
                    addFragment(R.id.fragment_container, ValidatePinFragment.newInstance(this));
                }
            }
        }
    }

    @Override
    public boolean showSnackbar(String message, BaseAppReporter.Period period) {
        snackbarUpdater.show(message, period.getSnackbarValue());
        return true;
    }


    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.fragments.settings.pin.PinChangeActivity");
        super.onStart();
        // Orientation is reapplied on every start, using PinBaseActivity's rule.
        updateScreenOrientation();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.fragments.settings.pin.PinChangeActivity");
        super.onResume();
    }

    @Override
    protected void handleActivityResult(RequestCode requestCode, int resultCode, Intent data) {
        // A successful VALIDATE_PIN result ends this activity without passing the result to the
        // base handler; everything else goes to super.
        if (requestCode == RequestCode.VALIDATE_PIN) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
                return;
            }
        }
        super.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getLockTimeKey() {
        return "pin_lock_time_change";
    }
}

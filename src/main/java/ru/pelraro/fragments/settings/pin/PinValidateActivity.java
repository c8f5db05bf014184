/*
 * Full-screen PIN entry activity that draws under a dark status bar and tints the background
 * picture. It shows a forgot-PIN button that fragments can hide, and hosts either the validation
 * fragment or the lockout screen once too many attempts were made. Its forgot-PIN flow and result
 * handling come from PinBaseActivity.
 */
package ru.pelraro.fragments.settings.pin;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.my.mail.R;

import ru.pelraro.mailbox.content.SnackbarUpdater;
import ru.pelraro.ui.BackgroundTinter;
import ru.pelraro.util.BaseAppReporter;

public class PinValidateActivity extends PinBaseActivity {

    private View forgotPinButton;
    private SnackbarUpdater snackbarUpdater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.fragments.settings.pin.PinValidateActivity");
        super.onCreate(savedInstanceState);
        setupStatusBar();
        setContentView(R.layout.pin_validate);
        forgotPinButton = findViewById(R.id.forgot_pin_button);
        BackgroundTinter.create(this, (ImageView) findViewById(R.id.picture_background), R.color.main_background_color).apply();
        setForgotPinListener();
        snackbarUpdater = new SnackbarUpdater((ViewGroup) findViewById(R.id.coordinator_layout), LayoutInflater.from(getContext()), getContext());
        if (savedInstanceState == null) {
            // Checked under pin_lock_time_validate, a key separate from PinChangeActivity's, and
            // only on first creation, since restored fragments come back on their own.
            if(ValidatePinOverflowErrorFragment.isAttemptsExceeded(this, getLockTimeKey())) {
                addFragment(R.id.fragment_container, ValidatePinOverflowErrorFragment.newInstance());
            } else {
                addFragment(R.id.fragment_container, ValidatePinFragment.newInstance(this));
            }
        }
    }

    @SuppressLint("NewApi")
    private void setupStatusBar() {
        // The layout-behind-status-bar flags and setStatusBarColor need Lollipop; older versions
        // keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(getResources().getColor(R.color.statusbar_dark));
        }
    }

    @Override
    public void setForgotPinVisible(boolean shown) {
        // INVISIBLE rather than GONE keeps the button's space, so hiding it does not shift the
        // layout.
        forgotPinButton.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Empty override, so the base class's checkPinLock behaviour is skipped on this screen, which
     * is itself the PIN prompt.
     */
    @Override
    protected void checkPinLock() {
        //do nothing
    }

    private void setForgotPinListener() {
        // Looks the button up again by id; it is the same view stored in forgotPinButton.
        findViewById(R.id.forgot_pin_button).setOnClickListener(new ForgotPinClickListener());
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.fragments.settings.pin.PinValidateActivity");
        super.onStart();
        updateScreenOrientation();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.fragments.settings.pin.PinValidateActivity");
        super.onResume();
    }

    @Override
    public String getLockTimeKey() {
        return "pin_lock_time_validate";
    }

    @Override
    public boolean showSnackbar(String message, BaseAppReporter.Period period) {
        snackbarUpdater.show(message, period.getSnackbarValue());
        return true;
    }

    /**
     * Opens PinBaseActivity's confirmation dialog, whose confirmation finishes the activity with
     * code 7629.
     */
    private class ForgotPinClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showForgotPinDialog();
        }

    }
}

/*
 * Shows the PIN protection screen: one button sets or changes the PIN, one removes it, a chooser
 * sets the lock timeout, and a line describes the subscription. It acts as the view of a
 * PinSettingsPresenter. Each resume tells the presenter whether a PIN is stored, and the show
 * methods adjust the buttons. The PIN itself is entered in PinChangeActivity, while the timeout is
 * written straight into PinStorage.
 */
package ru.pelraro.fragments.settings.pin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.my.mail.R;

import java.text.DateFormat;
import java.util.Date;

import ru.pelraro.PinValidationService;
import ru.pelraro.fragments.settings.PinSettingsPresenter;
import ru.pelraro.fragments.settings.PinSettingsPresenterImpl;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.uikit.dialog.MailAlertDialog;

/**
 * PIN protection of the app: set or change the PIN, switch it off, choose after how long in the
 * background it is asked again; shows the subscription that comes with it.
 */
public class ProtectionSettingsActivity extends BaseMailActivity implements PinSettingsPresenter.PinSettingsView {

    private PinSettingsPresenter mPresenter;
    private Button mPinButton;
    private View mDisableButton;
    private Button mTimeoutButton;
    private TextView mSubscriptionView;

    public static boolean isPinEnabled(Context context) {
        // The PIN is on exactly when PinStorage holds a PIN entry.
        return CommonDataManager.from(context.getApplicationContext()).getPinStorage().hasPin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protection_settings);
        mPinButton = (Button) findViewById(R.id.pin_action);
        mDisableButton = findViewById(R.id.pin_disable);
        mTimeoutButton = (Button) findViewById(R.id.pin_timeout);
        mSubscriptionView = (TextView) findViewById(R.id.subscription_status);
        mDisableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the PIN, its key and the saved timeout, then has the presenter update
                // the screen for the state without a PIN.
                getPinStorage().clear();
                mPresenter.onPinDisabled();
            }
        });
        mTimeoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTimeout();
            }
        });
        // Built after the listeners are set; they only use it on click.
        mPresenter = new PinSettingsPresenterImpl(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The state is checked on every resume, so coming back from setting a PIN shows the new
        // state.
        mPresenter.checkSubscription();
        if (isPinEnabled(this)) {
            mPresenter.onPinEnabled();
        } else {
            mPresenter.onPinDisabled();
        }
        // Shows the timeout currently in effect.
        mTimeoutButton.setText(PinValidationService.getPinTimeout(this).getSummary(this));
    }

    private void chooseTimeout() {
        // The labels follow the enum order, so a chosen position indexes the same constant in
        // timeouts, and the current constant's ordinal marks the checked row.
        final PinValidationService.PinExpiredTimeout[] timeouts = PinValidationService.PinExpiredTimeout.values();
        String[] labels = new String[timeouts.length];
        for (int i = 0; i < timeouts.length; i++) {
            labels[i] = timeouts[i].getSummary(this);
        }
        new MailAlertDialog.Builder(this)
                .setTitle(R.string.pin_lock_timeout)
                .setSingleChoiceItems(labels, PinValidationService.getPinTimeout(this).ordinal(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The enum name is stored, and getTimeoutName gives it back.
                        getPinStorage().setTimeoutName(timeouts[which].name());
                        mTimeoutButton.setText(timeouts[which].getSummary(ProtectionSettingsActivity.this));
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void openPinChange(String action) {
        // The extra carries a string resource id used as the title of the next screen.
        Intent intent = new Intent(this, PinChangeActivity.class).setAction(action)
                .putExtra("pin_change_extra_key_title", R.string.pin_protection);
        startActivity(intent);
    }

    @Override
    public void showSubscription(PinSettingsPresenter.PinSettingsItem subscription, boolean hasOtherSubscriptions) {
        mSubscriptionView.setText(getString(R.string.pin_subscription_until, subscription.getTitle(),
                DateFormat.getDateInstance().format(new Date(subscription.getExpirationTime()))));
    }

    @Override
    public void showNoSubscription() {
        mSubscriptionView.setText(R.string.no_active_subscriptions);
    }

    @Override
    public void showPinSetup() {
        mPinButton.setText(R.string.pin_set);
        mPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPinChange("action_set_pin");
            }
        });
        // With no PIN there is nothing to remove and no timeout to choose, so both are hidden.
        mDisableButton.setVisibility(View.GONE);
        mTimeoutButton.setVisibility(View.GONE);
    }

    @Override
    public void showPinChange() {
        mPinButton.setText(R.string.pin_change);
        mPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPinChange("action_set_pin");
            }
        });
        // Removing the PIN and choosing its timeout are offered only while a PIN is set.
        mDisableButton.setVisibility(View.VISIBLE);
        mTimeoutButton.setVisibility(View.VISIBLE);
    }
}

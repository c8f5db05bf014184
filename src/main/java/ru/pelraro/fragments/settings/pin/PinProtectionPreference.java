/*
 * Settings row for PIN protection. Its title mentions fingerprints only when they are usable.
 * Tapping it opens protection settings directly, or, if a PIN is already set, first asks for the
 * PIN through PinChangeActivity.
 */
package ru.pelraro.fragments.settings.pin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.mailbox.content.Permission;
import ru.pelraro.ui.RequestCode;

public class PinProtectionPreference extends Preference {

    public PinProtectionPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PinProtectionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinProtectionPreference(Context context) {
        this(context, null);
    }

    @Override
    protected void onBindView(View view) {
        // The title is recomputed on each bind, before the base class fills the view, so a
        // permission or hardware change shows up on redraw.
        setTitle(getTitleResId(getContext()));
        super.onBindView(view);
    }

    public static int getTitleResId(Context context) {
        // Requires both the fingerprint permission and available hardware; if either is missing,
        // the plain PIN title is used.
        return Permission.USE_FINGERPRINT.isGranted(context) && FingerprintHelper.isFingerprintAvailable(context) ? R.string.pin_protection_and_finger : R.string.pin_protection;
    }

    @Override
    protected void onClick() {
        if (ProtectionSettingsActivity.isPinEnabled(getContext())) {
            openPinChange();
        } else {
            openSettings();
        }
    }

    private void openSettings() {
        Intent intent = new Intent(getContext(), ProtectionSettingsActivity.class);
        ((Activity) getContext()).startActivity(intent);
    }

    /**
     * getContext() must be an Activity here, and the request code lets that activity handle the
     * validation result.
     */
    private void openPinChange() {
        Intent intent = new Intent((Activity) getContext(), PinChangeActivity.class);
        intent.setAction("action_validate_pin");
        intent.putExtra("pin_change_extra_key_title", R.string.pin_protection);
        ((Activity) getContext()).startActivityForResult(intent, RequestCode.VALIDATE_PIN_BEFORE_ENTER_SETTINGS.id());
    }
}

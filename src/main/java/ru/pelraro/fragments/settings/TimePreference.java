/*
 * Shows a time picker in a dialog and keeps the chosen time of day in the preferences as one long
 * holding the milliseconds since midnight. The value is split into hour and minute to fill the
 * picker and the summary, and joined again when the dialog is confirmed.
 */
package ru.pelraro.fragments.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.concurrent.TimeUnit;

/**
 * A time of day picked in a dialog, kept as the milliseconds from midnight.
 */
public class TimePreference extends DialogPreference {

    private TimePicker mPicker;
    private long mValue;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static long toTimeMillis(int hour, int minute) {
        // For 22 and 30 this gives 79200000 + 1800000 = 81000000 ms.
        return TimeUnit.HOURS.toMillis(hour) + TimeUnit.MINUTES.toMillis(minute);
    }

    private static int getHour(long millis) {
        return (int) TimeUnit.MILLISECONDS.toHours(millis);
    }

    private static int getMinute(long millis) {
        // The remainder drops the whole hours: 81000000 ms is 1350 minutes, and 1350 % 60 gives
        // 30.
        return (int) (TimeUnit.MILLISECONDS.toMinutes(millis) % 60);
    }

    @Override
    protected View onCreateDialogView() {
        mPicker = new TimePicker(getContext());
        // Follows the device's 12 or 24 hour setting.
        mPicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
        return mPicker;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        mPicker.setCurrentHour(getHour(mValue));
        mPicker.setCurrentMinute(getMinute(mValue));
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            long value = toTimeMillis(mPicker.getCurrentHour(), mPicker.getCurrentMinute());
            // The value is kept and stored only when no change listener refuses it; a cancelled
            // dialog changes nothing.
            if (callChangeListener(value)) {
                mValue = value;
                persistLong(value);
                // Refreshes the shown summary from the new value.
                setSummary(getSummary());
            }
        }
    }

    @Override
    public CharSequence getSummary() {
        // Hour and minute always have two digits, so 81000000 ms shows as "22:30"; the US locale
        // keeps the digits ASCII.
        return String.format(java.util.Locale.US, "%02d:%02d", getHour(mValue), getMinute(mValue));
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        String value = a.getString(index);
        // A default given in XML must be decimal milliseconds, such as "79200000" for 22:00; no
        // default gives 0, which is midnight.
        return value == null ? 0L : Long.valueOf(value);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Restoring reads the stored long and falls back to 0 when none was stored.
        mValue = restorePersistedValue ? getPersistedLong(0) : (Long) defaultValue;
    }
}

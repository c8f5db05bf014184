/*
 * Checks a scheduled send time against the current time plus a minimum delay, which is read from
 * default shared preferences on every call. It returns an error result when the time is too early.
 */
package ru.pelraro.fragments.mailbox.newmail;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.my.mail.R;

import java.util.Date;

import ru.pelraro.registration.validator.UserDataValidator;

public class SendDateValidator extends UserDataValidator<Long> {

    private transient Context mContext;

    public SendDateValidator(Context context) {
        mContext = context;
    }

    private long getMinSendDelay(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The delay is added to milliseconds since the epoch, so the default 540000 is nine
        // minutes.
        return sp.getLong("min_schedule_send_delay", 540000);
    }

    @Override
    public Result getValidationResult(Long sendDate) {
        long minSendDate = new Date().getTime() + getMinSendDelay(mContext);
        // A negative time throws instead of returning a result.
        if (sendDate < 0) {
            throw new IllegalArgumentException(
                    "sendDate must be >=0 if schedule send enabled, sendDate = " + sendDate);
        }
        if (sendDate < minSendDate) {
            return new ResStrResult(R.string.send_date_incorrect);
        }
        return new OkResult();
    }
}

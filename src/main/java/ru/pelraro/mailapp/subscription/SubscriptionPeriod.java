/*
 * Fixed set of subscription lengths. Each constant is bound to the Android string resource used to
 * label it.
 */
package ru.pelraro.mailapp.subscription;

import android.support.annotation.StringRes;

import com.my.mail.R;

public enum SubscriptionPeriod {
    WEEK(R.string.subscription_period_week),
    MONTH(R.string.subscription_period_month),
    THREE_MONTHS(R.string.subscription_period_three_month),
    HALF_YEAR(R.string.subscription_period_half_year),
    YEAR(R.string.subscription_period_year),
    SEASON(R.string.subscription_period_season);

    /**
     * String resource id, set once per constant by the constructor.
     */
    private final int mResId;

    SubscriptionPeriod(@StringRes int resId) {
        mResId = resId;
    }

    public int getResId() {
        return mResId;
    }
}

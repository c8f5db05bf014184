package ru.pelraro.util.push;

import android.content.Context;

import ru.pelraro.mailbox.content.pushfilters.FilterAccessor;

/**
 * Push settings of one account: its login, the push token, whether the push service can be used
 * and the account's push filters.
 */
public class RootPushSettings {
    private final boolean mCanUseGcm;
    private final String mLogin;
    private final String mPushToken;
    private final FilterAccessor mFilterAccessor;

    public RootPushSettings(Context context, boolean canUseGcm, String login, String pushToken, FilterAccessor filterAccessor) {
        mCanUseGcm = canUseGcm;
        mLogin = login;
        mPushToken = pushToken;
        mFilterAccessor = filterAccessor;
    }

    public String getLogin() {
        return mLogin;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RootPushSettings that = (RootPushSettings) o;
        return mCanUseGcm == that.mCanUseGcm
                && (mLogin != null ? mLogin.equals(that.mLogin) : that.mLogin == null)
                && (mPushToken != null ? mPushToken.equals(that.mPushToken) : that.mPushToken == null)
                && (mFilterAccessor != null ? mFilterAccessor.equals(that.mFilterAccessor) : that.mFilterAccessor == null);
    }

    @Override
    public int hashCode() {
        int result = mCanUseGcm ? 1 : 0;
        result = 31 * result + (mLogin != null ? mLogin.hashCode() : 0);
        result = 31 * result + (mPushToken != null ? mPushToken.hashCode() : 0);
        return 31 * result + (mFilterAccessor != null ? mFilterAccessor.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "RootPushSettings{login=" + mLogin + ", canUseGcm=" + mCanUseGcm + '}';
    }
}

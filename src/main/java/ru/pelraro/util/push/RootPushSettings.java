package ru.pelraro.util.push;

import android.content.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.pushfilters.FilterAccessor;
import ru.pelraro.mailbox.content.pushfilters.PushFilter;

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

    /**
     * The settings as the server takes them; "folders" (the folders whose new mail is pushed) only
     * when the account's pushes are filtered by folder.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject().put("email", mLogin).put("token", mPushToken).put("gcm", mCanUseGcm);
        if (mFilterAccessor != null && mFilterAccessor.getGroupFilter(PushFilter.Type.FOLDER).getState()) {
            json.put("folders", new JSONArray(CollectionUtils.collect(CollectionUtils.select(mFilterAccessor.get(PushFilter.Type.FOLDER),
                    new FilterAccessor.PushFilterByParams(mLogin, true)), FilterAccessor.CONVERTER_FILTERS_TO_ITEM_ID)));
        }
        return json;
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

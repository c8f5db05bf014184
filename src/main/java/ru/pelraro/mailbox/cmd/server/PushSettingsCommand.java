/*
 * Posts the push token together with a JSON array of per-account push settings. Each entry is
 * extended with that account's current auth token as its session. The request carries no session
 * or auth of its own, and the answer's data is ignored.
 */
package ru.pelraro.mailbox.cmd.server;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;

import ru.pelraro.util.push.MultiAccountSettings;
import ru.pelraro.util.push.RootPushSettings;

/**
 * Tells the server the push settings of the token: one entry per signed-in account, each with the
 * account's session, so the server pushes the new mail of these accounts, and of no other, to it.
 */
@ServerHost(useSession = false, useAuth = false)
@UrlPath(path = "push/settings")
public class PushSettingsCommand extends BaseServerCommand<MultiAccountSettings, Void> {

    private final String mPushToken;

    public PushSettingsCommand(Context context, MultiAccountSettings settings, String pushToken) {
        super(context, settings);
        mPushToken = pushToken;
    }

    @Override
    protected byte[] getRequestBody() throws IOException {
        JSONArray settings = new JSONArray();
        AccountManager manager = AccountManager.get(getContext());
        // A JSONException from put is rethrown as IOException, the only checked exception
        // getRequestBody may throw.
        try {
            for (RootPushSettings account : getParams().getSettings()) {
                settings.put(account.toJson().put("session",
                        manager.peekAuthToken(new Account(account.getLogin(), ACCOUNT_TYPE), AUTH_TOKEN_TYPE)));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // Uri.Builder percent-encodes both values, producing a form-urlencoded body that fits the
        // default content type. The whole settings array travels as one parameter.
        return new Uri.Builder().appendQueryParameter("push_token", mPushToken)
                .appendQueryParameter("settings", settings.toString()).build().getEncodedQuery().getBytes("UTF-8");
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response result) {
        return null;
    }
}

/*
 * Holds the three request values an OAuth sign-in needs, built directly or from a calling app's
 * extras. OAuthLoginRequest puts them into the authorize address and matches redirects against the
 * redirect address.
 */
package ru.pelraro.auth.sdk;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * What a calling app asks an OAuth sign-in for: its client id, where to send the answer, and the
 * scope.
 */
public class OAuthParams {

    /**
     * The keys match the query parameter names used in the authorize address.
     */
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_REDIRECT_URI = "redirect_uri";
    private static final String KEY_SCOPE = "scope";

    private final String mClientId;
    private final String mRedirectUri;
    private final String mScope;

    public OAuthParams(String clientId, String redirectUri, String scope) {
        mClientId = clientId;
        mRedirectUri = redirectUri;
        mScope = scope;
    }

    /**
     * Null when the extras lack the client id or the redirect address.
     */
    public static OAuthParams getFromBundle(Bundle extras) {
        // Empty counts as missing: extras with client_id "c" and an empty redirect_uri give null.
        if (extras == null || TextUtils.isEmpty(extras.getString(KEY_CLIENT_ID))
                || TextUtils.isEmpty(extras.getString(KEY_REDIRECT_URI))) {
            return null;
        }
        return new OAuthParams(extras.getString(KEY_CLIENT_ID), extras.getString(KEY_REDIRECT_URI),
                extras.getString(KEY_SCOPE, ""));
    }

    public String getClientId() {
        return mClientId;
    }

    public String getRedirectUri() {
        return mRedirectUri;
    }

    public String getScope() {
        return mScope;
    }
}

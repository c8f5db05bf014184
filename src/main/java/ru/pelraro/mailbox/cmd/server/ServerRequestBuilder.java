/*
 * Decides where server requests go and adds query parameters that identify the client. Scheme and
 * host come from the default shared preferences, falling back to string resources, and a
 * per-domain key can override the host. Callers first call createUriBuilder for the account and
 * append their path, then call getPlatformSpecificParams. That call adds fixed platform values,
 * the app and OS versions and, when available, the device id.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * Builds the start of a server URL: scheme and host from the settings of a prefix, and the
 * parameters that tell the server which client asks.
 */
public class ServerRequestBuilder {

    public static final String DEFAULT_PREFIX = "server";

    private final Context mContext;
    private final String mPrefix;
    private final RequestOptions mOptions;
    private final int mDefaultScheme;
    private final int mDefaultHost;

    public ServerRequestBuilder(Context context, String prefix, RequestOptions options) {
        // Uses the default server resources, so only the prefix and the options vary.
        this(context, prefix, options, com.my.mail.R.string.server_default_scheme, com.my.mail.R.string.server_default_host);
    }

    public ServerRequestBuilder(Context context, ServerHost host) {
        // Takes the prefix, options and default resources all from the annotation, so a command's
        // ServerHost alone decides its endpoint.
        this(context, host.prefix(), new RequestOptions(host), host.defaultScheme(), host.defaultHost());
    }

    private ServerRequestBuilder(Context context, String prefix, RequestOptions options, int defaultScheme, int defaultHost) {
        // Keeps the application context when there is one, so the builder does not hold a
        // shorter-lived context alive.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPrefix = prefix;
        mOptions = options;
        mDefaultScheme = defaultScheme;
        mDefaultHost = defaultHost;
    }

    public RequestOptions getOptions() {
        return mOptions;
    }

    /**
     * Scheme and authority for the given account; a host set for the account's domain wins when
     * the options allow it.
     */
    public Uri.Builder createUriBuilder(@Nullable String login) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String scheme = prefs.getString(mPrefix + "_scheme", mContext.getString(mDefaultScheme));
        String host = prefs.getString(mPrefix + "_host", mContext.getString(mDefaultHost));
        // For example, a login ending in "@d" with prefix "server" reads "server_host_d" and keeps
        // the general host when that key is unset. A null login, or one without '@', skips the
        // lookup.
        if (mOptions.useAccountDomain() && login != null && login.indexOf('@') >= 0) {
            host = prefs.getString(mPrefix + "_host_" + login.substring(login.indexOf('@') + 1), host);
        }
        // The host is set as an already-encoded authority, so a stored value carrying a port, such
        // as "h:8080", is used as it is.
        return new Uri.Builder().scheme(scheme).encodedAuthority(host);
    }

    public void getPlatformSpecificParams(Uri.Builder builder) {
        builder.appendQueryParameter("mp", "android")
                .appendQueryParameter("mmp", "mail")
                .appendQueryParameter("ver", getVersionName())
                .appendQueryParameter("os_ver", Build.VERSION.RELEASE);
        // ANDROID_ID may be null or empty; in that case the DeviceID parameter is left out.
        String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(deviceId)) {
            builder.appendQueryParameter("DeviceID", deviceId);
        }
    }

    /**
     * Returns an empty string instead of null when the package lookup fails or there is no
     * versionName, so the "ver" parameter always has a value.
     */
    private String getVersionName() {
        try {
            String name = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

package ru.pelraro.utils;

import android.net.Uri;

public final class UriUtils {

    private UriUtils() {
    }

    /**
     * Appends every query parameter of {@code params} to {@code uri}, keeping those it already has.
     */
    public static Uri appendQueryParams(Uri uri, Uri params) {
        Uri.Builder builder = uri.buildUpon();
        for (String name : params.getQueryParameterNames()) {
            for (String value : params.getQueryParameters(name)) {
                builder.appendQueryParameter(name, value);
            }
        }
        return builder.build();
    }
}

/*
 * A DefaultAvatarDownloader that, when the parameters hold an ETag, sends it as the If-None-Match
 * header before the request. With no ETag the request goes out unchanged.
 */
package ru.pelraro.util.bitmapfun.upgrade;

import java.net.HttpURLConnection;

/**
 * Downloads an avatar, asking the server to answer only when it changed since the ETag the
 * parameters hold.
 */
class AvatarParamsDownloader extends DefaultAvatarDownloader {
    private final ImageParameters mParams;

    AvatarParamsDownloader(ImageParameters params) {
        mParams = params;
    }

    @Override
    protected void prepare(HttpURLConnection connection) {
        if (mParams.getEtag() != null) {
            connection.setRequestProperty("If-None-Match", mParams.getEtag());
        }
    }
}

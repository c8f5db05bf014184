/*
 * Names the two server API versions and the URL path prefix each one adds to requests.
 */
package ru.pelraro.mailbox.cmd.server;

/**
 * The mail server's two APIs: the old one the legacy transport uses and the new one of the
 * Tornado transport. Each version lives below its own path.
 */
public final class ServerApi {

    private ServerApi() {
    }

    /**
     * Each constant's path is the URL segment under which the UrlPath paths of commands using that
     * version are placed.
     */
    public enum Version {
        LEGACY("api/v1"),
        TORNADO("api/v2");

        private final String mPath;

        Version(String path) {
            mPath = path;
        }

        public String getPath() {
            return mPath;
        }
    }
}

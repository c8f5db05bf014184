// Stand-in for the one-letter name the app calls on the served Facebook share library: e() tells
// whether the served SDK is set up, so its share widgets can be used.
package com.facebook.share.widget;

import com.facebook.FacebookSdk;

public final class a {
    private a() {
    }

    public static boolean e() {
        return FacebookSdk.isInitialized();
    }
}

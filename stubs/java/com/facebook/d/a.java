// Stand-in for the one-letter name the app calls on the served Facebook SDK: the app's one
// CallbackManager, to which activity results of Facebook requests are handed (a(int, int, Intent)).
package com.facebook.d;

import android.content.Intent;

import com.facebook.CallbackManager;

public final class a {
    private static final a INSTANCE = new a();

    private final CallbackManager mCallbackManager = CallbackManager.Factory.create();

    private a() {
    }

    public static a a() {
        return INSTANCE;
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        return mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}

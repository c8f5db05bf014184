// Stand-in for Firebase Instance-ID (not served by a registry): hands the app a push token made on
// this machine and keeps it, like the real one, in the preferences of the app of this process;
// deleting the instance id makes the next token a new one.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String PREFS = "com.google.firebase.iid";

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * The app of this process.
     */
    public Context getContext() {
        return ActivityThread.currentApplication();
    }

    /**
     * A token for the sender and scope, stable until the instance id is deleted.
     */
    public synchronized String getToken(String senderId, String scope) throws IOException {
        if (senderId == null || senderId.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        SharedPreferences prefs = prefs();
        String instanceId = prefs.getString("instance_id", null);
        if (instanceId == null) {
            instanceId = UUID.randomUUID().toString();
        }
        // The token is the local instance id, sender and scope joined by colons, such as
        // "<uuid>:123:FCM"; the real token comes from the server.
        String token = instanceId + ":" + senderId + ":" + scope;
        prefs.edit().putString("instance_id", instanceId).putString("token", token).commit();
        return token;
    }

    /**
     * The token last handed out, or null when none is held (none asked for, or the id deleted).
     */
    public synchronized String getIssuedToken() {
        return getContext() == null ? null : prefs().getString("token", null);
    }

    public synchronized void deleteInstanceId() throws IOException {
        prefs().edit().clear().commit();
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

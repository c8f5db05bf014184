/*
 * Stands in for the push cloud (the sending side of Firebase Cloud Messaging), which can't be had:
 * a message sent to a token is delivered to the app that holds that token in this process, by
 * starting its messaging service with the data as string extras, as the messaging stand-in reads
 * them. A token the app never asked for, or has deleted, gets nothing.
 */
package ru.pelraro.stubs.push;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Map;

public final class PushCloud {

    private PushCloud() {
    }

    /**
     * The token the app in this process holds, or null when it has not registered for pushes.
     */
    public static String currentToken() {
        return FirebaseInstanceId.getInstance().getIssuedToken();
    }

    /**
     * Sends the data to the token; returns whether it was delivered.
     */
    public static boolean send(String token, Map<String, String> data) {
        Context app = FirebaseInstanceId.getInstance().getContext();
        if (token == null || app == null || !token.equals(currentToken())) {
            return false;
        }
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(app.getPackageName());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        app.startService(intent);
        return true;
    }
}

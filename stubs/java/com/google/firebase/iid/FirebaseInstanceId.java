// Stand-in for Firebase Instance-ID (not served by a registry): hands the app a push token made on
// this machine; deleting the instance id makes the next token a new one.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String mInstanceId = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * A token for the sender and scope, stable until the instance id is deleted.
     */
    public synchronized String getToken(String senderId, String scope) throws IOException {
        if (senderId == null || senderId.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        return mInstanceId + ":" + senderId + ":" + scope;
    }

    public synchronized void deleteInstanceId() throws IOException {
        mInstanceId = UUID.randomUUID().toString();
    }
}

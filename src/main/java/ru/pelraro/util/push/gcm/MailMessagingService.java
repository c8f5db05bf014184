package ru.pelraro.util.push.gcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ru.pelraro.MailApplication;
import ru.pelraro.util.push.PushMessagesTransport;

/**
 * Receives the pushes that the messaging service delivers and hands them to the push transport.
 */
public class MailMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        PushMessagesTransport transport = ((MailApplication) getApplicationContext()).getPushTransport();
        if (transport instanceof GcmPushTransport) {
            ((GcmPushTransport) transport).notifyPushIntentReceived(message);
        }
    }
}

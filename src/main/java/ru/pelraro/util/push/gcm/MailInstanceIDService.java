/*
 * When the Firebase token is refreshed, clears the transport's stored tokens and asks the
 * application to update its push transport. It then has the verification library refresh its GCM
 * token and logs an analytics event, unless this instance is AnalyticsExempt.
 */
package ru.pelraro.util.push.gcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.LinkedHashMap;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.libverify.api.VerificationFactory;

public class MailInstanceIDService extends FirebaseInstanceIdService {
    @Analytics
    @Override
    public void onTokenRefresh() {
        ((MailApplication) getApplicationContext()).getPushTransport().clearToken();
        ((MailApplication) getApplicationContext().getApplicationContext()).updatePushTransport();

        VerificationFactory.refreshGcmToken(this);

        LinkedHashMap<String, String> eventParams = new LinkedHashMap<>();
                // Exempt instances return here, after the token work is done but before the event
                // is logged. eventParams is sent empty.
                if ((Object) this instanceof AnalyticsExempt) {
            return;
        }
        AnalyticsTracker.from(this).logEvent("MailInstanceID_TokenRfrsh_Event", eventParams);

    }
}

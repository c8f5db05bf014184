/*
 * On logout, builds ClearNotificationParams for the logged-out login and hands them to the
 * NotificationHandler of the application context, which clears that login's notifications.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;

import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NotificationHandler;

public class NotificationCleanerLogoutObserver implements AuthAccessProcessor.LogoutObserver {
    @Override
    public void onLogout(String login, Context appContext) {
        final ClearNotificationParams clearParams = new ClearNotificationParams.Builder(login).build();
        NotificationHandler.from(appContext).clearNotification(clearParams);
    }
}

package ru.pelraro.util.push.gcm;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.DeleteNotificationPush;
import ru.pelraro.util.push.NewMailPush;
import ru.pelraro.util.push.PushMessage;

/**
 * Turns the data of a received push into a push message. The data keys: "type" ("new_mail" or
 * "delete"), "event_id", "profile_id", "message_id", and for a new mail "folder_id", "sender",
 * "subject", "snippet", "time" (ms), "thread_id", "has_attachments" ("1"/"true"), "category".
 */
@LogConfig(logLevel = Level.D, logTag = "PushProcessor")
public final class PushProcessor {
    private static final Log LOG = Log.getLog(PushProcessor.class);

    private PushProcessor() {
    }

    @Nullable
    public static PushMessage makePushMessage(Context context, RemoteMessage message) {
        Map<String, String> data = message.getData();
        String type = data.get("type");
        String profileId = data.get("profile_id");
        String messageId = data.get("message_id");
        if (TextUtils.isEmpty(profileId) || TextUtils.isEmpty(messageId)) {
            LOG.w("Push without profile or message: " + data.keySet());
            return null;
        }
        PushMessage push;
        if ("new_mail".equals(type)) {
            push = makeNewMailPush(data, profileId, messageId);
        } else if ("delete".equals(type)) {
            push = new DeleteNotificationPush(profileId, messageId);
        } else {
            LOG.w("Unknown push type " + type);
            return null;
        }
        push.setEventId(parseInt(data.get("event_id")));
        return push;
    }

    private static NewMailPush makeNewMailPush(Map<String, String> data, String profileId, String messageId) {
        NewMailPush push = new NewMailPush();
        push.setProfileId(profileId);
        push.setMessageId(messageId);
        push.setFolderId(parseLong(data.get("folder_id")));
        push.setSender(data.get("sender"));
        push.setSubject(data.get("subject"));
        push.setSnippet(data.get("snippet"));
        push.setTimestamp(data.containsKey("time") ? parseLong(data.get("time")) : System.currentTimeMillis());
        push.setThreadId(data.get("thread_id"));
        String attachments = data.get("has_attachments");
        push.setHasAttachments("1".equals(attachments) || "true".equalsIgnoreCase(attachments));
        String category = data.get("category");
        if (!TextUtils.isEmpty(category)) {
            try {
                push.setMailCategory(MailItemTransactionCategory.valueOf(category));
            } catch (IllegalArgumentException e) {
                LOG.w("Unknown mail category " + category);
            }
        }
        return push;
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

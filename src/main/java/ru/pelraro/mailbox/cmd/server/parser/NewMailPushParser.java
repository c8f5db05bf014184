/*
 * Turns a NewMailPush into a MailMessage without any JSON parsing. Push fields are copied across.
 * The subject is cut to half the limit and the snippet to the full limit, taken from the low value
 * of RangePair. Fields a push does not carry get fixed values.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import android.content.Context;

import java.util.Date;

import ru.pelraro.RangePair;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailPriority;
import ru.pelraro.util.push.NewMailPush;

public class NewMailPushParser extends AbstractMessageParser<NewMailPush> {

    public NewMailPushParser(Context context) {
        super(RangePair.from(context).getLowValue());
    }

    public MailMessage parsePush(NewMailPush push) {
        MailMessage message = new MailMessage();
        message.setId(push.getMessageId());
        // The metadata text embeds the message id, so this call must stay after setId.
        addServerMetaData(message);
        message.setFolderId(push.getFolderId());
        message.setAccountName(push.getProfileId());
        message.setDate(new Date(push.getTimestamp()));
        message.setFrom(push.getSender());
        // A push carries no recipients, so the to field is set to an empty string.
        message.setTo("");
        message.setSubject(truncateHalf(push.getSubject()));
        message.setSnippet(truncate(push.getSnippet()));
        message.setPriority(MailPriority.NORMAL);
        message.setHasAttaches(push.hasAttachments());
        // Every message from a push is marked unread and given normal priority.
        message.setUnread(true);
        message.setMailThreadId(push.getThreadId());
        message.setTransactionCategory(push.getMailCategory());
        return message;
    }

    private static void addServerMetaData(MailMessage message) {
        message.setMetaData("{from PushMessageParser},server_id = " + message.getId());
    }
}

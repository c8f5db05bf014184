/*
 * Posts a composed message to the "messages/send" path of the API version the caller chooses. The
 * message fields come from a SendMessageParams, together with ids of files uploaded earlier and of
 * parts of another message. The Params fields become POST parameters through their Param
 * annotations. The "id" in the response is the command's result, and the command fails when that
 * id is absent.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import java.util.List;
import java.util.Locale;

import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.SendMessageParams;

/**
 * Sends a message (or, for the reason "save_draft", saves it as a draft) with files uploaded
 * before and parts of the message it replies to or forwards. The OK data is the id of the stored message.
 */
@UrlPath(path = "messages/send")
public class SendMessageServerCommand extends BaseServerCommand<SendMessageServerCommand.Params, String> {

    /**
     * The API version this request goes to. The constructor takes it per call instead of fixing
     * it, and getServerApiVersion hands it back.
     */
    private final ServerApi.Version mVersion;

    public SendMessageServerCommand(Context context, Params params, ServerApi.Version version) {
        super(context, params);
        mVersion = version;
    }

    @Override
    protected ServerApi.Version getServerApiVersion() {
        return mVersion;
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response result) throws NetworkCommand.PostExecuteException {
        // A missing "id" gives null here and turns into a PostExecuteException, so a successful
        // result always carries an id.
        String id = parseObject(result).optString("id", null);
        if (id == null) {
            throw new NetworkCommand.PostExecuteException("no message id");
        }
        return id;
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "from")
        private final String mFrom;
        @Param(method = HttpMethod.POST, name = "to")
        private final String mTo;
        @Param(method = HttpMethod.POST, name = "cc")
        private final String mCc;
        @Param(method = HttpMethod.POST, name = "bcc")
        private final String mBcc;
        @Param(method = HttpMethod.POST, name = "subject")
        private final String mSubject;
        @Param(method = HttpMethod.POST, name = "body_html")
        private final String mBodyHtml;
        @Param(method = HttpMethod.POST, name = "body_plain")
        private final String mBodyPlain;
        @Param(method = HttpMethod.POST, name = "type")
        private final String mType;
        @Param(method = HttpMethod.POST, name = "reason")
        private final String mReason;
        @Param(method = HttpMethod.POST, name = "source")
        private final String mSourceMessageId;
        @Param(method = HttpMethod.POST, name = "message_id")
        private final String mMessageId;
        @Param(method = HttpMethod.POST, name = "send_date")
        private final Long mSendDate;
        @Param(method = HttpMethod.POST, name = "attaches")
        private final List<String> mFileIds;
        @Param(method = HttpMethod.POST, name = "parts")
        private final List<String> mPartIds;

        public Params(MailboxContext mailboxContext, SendMessageParams message, List<String> fileIds, List<String> partIds) {
            super(mailboxContext);
            mFrom = message.getFrom();
            mTo = message.getTo();
            mCc = message.getCc();
            mBcc = message.getBcc();
            mSubject = message.getSubject();
            mBodyHtml = message.getMessageBodyHtml();
            mBodyPlain = message.getMessageBodyPlain();
            // Enum names are lowercased with a fixed English locale, so the value does not change
            // with the device language; a constant named SAVE_DRAFT becomes "save_draft". A null
            // type or reason leaves the field null.
            mType = message.getSendMessageType() != null ? message.getSendMessageType().name().toLowerCase(Locale.ENGLISH) : null;
            mReason = message.getSendMessageReason() != null ? message.getSendMessageReason().name().toLowerCase(Locale.ENGLISH) : null;
            mSourceMessageId = message.getSendingModeMessageId();
            mMessageId = message.getGeneratedParamId();
            // A send date of zero or less means no scheduled date and is stored as null; only a
            // positive value is kept.
            mSendDate = message.getSendDate() > 0 ? message.getSendDate() : null;
            // Both id lists are stored as given rather than copied, so the request holds the
            // caller's own list objects.
            mFileIds = fileIds;
            mPartIds = partIds;
        }
    }
}

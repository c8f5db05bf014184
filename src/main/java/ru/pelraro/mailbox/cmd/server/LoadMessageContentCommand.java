/*
 * Requests one message by id and parses the JSON object reply with MailMessageContentParser.
 * Before parsing, it builds the account's base URI from the request builder. It then passes that
 * URI's encoded authority as the host, together with the context and login, to the parser.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONException;

import ru.pelraro.mailbox.cmd.server.parser.MailMessageContentParser;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Loads a message's body and attachments; the OK data is its MailMessageContent.
 */
@ConnectionMonitored
@UrlPath(path = "message")
public class LoadMessageContentCommand extends BaseServerCommand<LoadMessageContentCommand.Params, MailMessageContent> {

    public LoadMessageContentCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response result) throws NetworkCommand.PostExecuteException {
        // getEncodedAuthority gives the authority part of the URI (the host and, if set, the port)
        // still in its encoded form.
        String host = getRequestBuilder().createUriBuilder(getLogin()).build().getEncodedAuthority();
        try {
            return new MailMessageContentParser(getContext(), getLogin(), host).parse(parseObject(result));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.GET, name = "id")
        private final String mMessageId;
        @Param(method = HttpMethod.GET, name = "initiator")
        private final String mInitiator;

        public Params(MailboxContext mailboxContext, String messageId, RequestInitiator initiator) {
            super(mailboxContext);
            mMessageId = messageId;
            // A null initiator leaves the parameter null.
            mInitiator = initiator != null ? initiator.getParamValue() : null;
        }

        @Override
        public boolean equals(Object o) {
            // The initiator is ignored, so the same message asked for by different initiators
            // counts as equal.
            return super.equals(o) && mMessageId.equals(((Params) o).mMessageId);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + mMessageId.hashCode();
        }
    }
}

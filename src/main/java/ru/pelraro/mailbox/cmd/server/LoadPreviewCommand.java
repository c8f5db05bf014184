/*
 * Fetches an image from a full URL given in the params, not from a path on the API host, and
 * appends the account session to that URL. A 200 body is copied into the output stream the
 * subclass supplies. readResponse stores the byte count in mWritten and onPostExecuteRequest
 * returns it, so the two run in that order on the same instance. A count of zero counts as
 * failure.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Downloads an image the server gives by URL (an attachment preview) into a stream, with the
 * account's session. The OK data is the number of bytes written.
 */
@ServerHost(useAccountDomain = false)
public abstract class LoadPreviewCommand extends BaseServerCommand<LoadPreviewCommand.Params, Long> {

    private final OutputStream mOutputStream;
    /**
     * Stays 0 unless a 200 body was copied.
     */
    private long mWritten;

    protected LoadPreviewCommand(Context context, Params params, OutputStream outputStream) {
        super(context, params);
        mOutputStream = outputStream;
    }

    protected OutputStream getOutputStream() {
        return mOutputStream;
    }

    @Override
    protected Uri buildUri() throws NetworkCommand.BadSessionException {
        // The given URL is kept as is, and onSetupSessionInUrl adds the session to its builder.
        Uri.Builder builder = Uri.parse(getParams().getUrl()).buildUpon();
        onSetupSessionInUrl(builder);
        return builder.build();
    }

    @Override
    protected NetworkCommand.Response readResponse(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        // A non-200 reply goes to the default reader and nothing is written to the stream.
        if (code != 200) {
            return super.readResponse(connection);
        }
        InputStream in = connection.getInputStream();
        try {
            // copy returns the number of bytes moved. The output stream is flushed but not closed
            // here, so whoever passed it in still owns it.
            mWritten = copy(in, mOutputStream);
            mOutputStream.flush();
        } finally {
            in.close();
        }
        return new NetworkCommand.Response(code, null);
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response result) throws NetworkCommand.PostExecuteException {
        // An empty 200 body fails the command, with the URL in the message.
        if (mWritten == 0) {
            throw new NetworkCommand.PostExecuteException("empty preview " + getParams().getUrl());
        }
        return mWritten;
    }

    public static class Params extends MailboxParams {
        private final String mUrl;

        public Params(MailboxContext mailboxContext, String url) {
            super(mailboxContext);
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }

        @Override
        public boolean equals(Object o) {
            // Two previews are equal when their account and URL match; a null URL equals only a
            // null URL.
            return super.equals(o) && (mUrl != null ? mUrl.equals(((Params) o).mUrl) : ((Params) o).mUrl == null);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + (mUrl != null ? mUrl.hashCode() : 0);
        }
    }
}

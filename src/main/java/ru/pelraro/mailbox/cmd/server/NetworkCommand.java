/*
 * Runs one HTTP request for a command on the executor named NETWORK and passes the answer to the
 * subclass. onExecute builds the URI, sets the timeouts and the session, writes a POST body when
 * getRequestBody returns one, reads the answer and hands it to onResponse. Session failures go to
 * onBadSession and I/O failures go to onNetworkError, so every path returns a result of type R.
 * Bytes sent and received are added to the session tracker. Response carries the status code and
 * text, and Callback is what response processors use to build a status from it.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.util.analytics.SessionTracker;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * A command that makes one HTTP request on the network pool and turns the answer into its result.
 */
@LogConfig(logLevel = Level.D, logTag = "NetworkCommand")
public abstract class NetworkCommand<P, R> extends Command<P, R> {

    private static final Log LOG = Log.getLog(NetworkCommand.class);
    /**
     * Used for both the connect and the read timeout. The read limit applies to each wait for
     * data, so a long download that keeps arriving is not cut off.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    private final Context mContext;

    protected NetworkCommand(Context context, P params) {
        super(params);
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("NETWORK");
    }

    @Override
    protected R onExecute(CommandContext context) {
        try {
            Uri uri = buildUri();
            // Only the path is logged, so query parameters stay out of the log.
            LOG.d("request " + uri.getPath());
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            try {
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                // Must come before the body is written, because headers can't be set once the
                // output stream is open. A missing session throws here, so no request is sent.
                setUpSession(connection);
                // A null body leaves the request as a GET, the HttpURLConnection default. Any
                // non-null body, even an empty one, makes it a POST.
                byte[] body = getRequestBody();
                if (body != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", getRequestContentType());
                    // Sets Content-Length to body.length and streams the body without buffering it
                    // again; writing a different number of bytes fails with an IOException.
                    connection.setFixedLengthStreamingMode(body.length);
                    OutputStream out = connection.getOutputStream();
                    try {
                        out.write(body);
                    } finally {
                        out.close();
                    }
                    SessionTracker.from(mContext).addApiTx(body.length);
                }
                // Reading and onResponse run inside the inner try, so disconnect always follows,
                // whether they return or throw.
                return onResponse(readResponse(connection));
            } finally {
                connection.disconnect();
            }
        } catch (BadSessionException e) {
            return onBadSession(e);
        } catch (IOException e) {
            LOG.w("request failed", e);
            return onNetworkError(e);
        }
    }

    protected abstract Uri buildUri() throws BadSessionException;

    protected abstract void setUpSession(URLConnection urlConnection) throws BadSessionException;

    /**
     * The body of a POST request, or null for a GET request.
     */
    @Nullable
    protected abstract byte[] getRequestBody() throws IOException;

    protected String getRequestContentType() {
        return "application/x-www-form-urlencoded; charset=utf-8";
    }

    protected abstract R onResponse(Response response);

    protected abstract R onBadSession(BadSessionException e);

    protected abstract R onNetworkError(IOException e);

    /**
     * Reads the whole answer as text; commands that download files copy the stream instead.
     */
    protected Response readResponse(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        // For codes of 400 and above getInputStream throws, so the body is read from the error
        // stream, which can be null when there is nothing to read.
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        String body = null;
        if (in != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // copy returns the raw byte count, so received traffic is counted before the text
                // is decoded.
                SessionTracker.from(mContext).addApiRx(copy(in, out));
                body = out.toString("UTF-8");
            } finally {
                in.close();
            }
        }
        // The body stays null when there was no stream, so callers must allow a null body with any
        // code.
        return new Response(code, body);
    }

    protected static long copy(InputStream in, OutputStream out) throws IOException {
        // Copies in chunks of at most 8192 bytes until end of stream. For example, a 20000-byte
        // answer may take reads of 8192, 8192 and 3616 bytes and returns 20000.
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
        }
        return total;
    }

    public static class Response {
        private final int mResponseCode;
        private final String mResponseBody;

        public Response(int responseCode, String responseBody) {
            mResponseCode = responseCode;
            mResponseBody = responseBody;
        }

        public int getResponseCode() {
            return mResponseCode;
        }

        /**
         * The answer's text; null when the command wrote the body elsewhere.
         */
        public String getResponseBody() {
            return mResponseBody;
        }
    }

    /**
     * What a response processor asks of the command that made the request.
     */
    public interface Callback {
        /**
         * Turns a successful answer into the command's status.
         */
        CommandStatus<?> onSuccess(Response response);

        /**
         * The server refused the session: it is dropped and the account must sign in again.
         */
        CommandStatus<?> onBadSession(Response response);
    }

    /**
     * The account has no session, or the server refused it.
     */
    public static class BadSessionException extends Exception {
        public BadSessionException(String message) {
            super(message);
        }
    }

    /**
     * A successful answer could not be read.
     */
    public static class PostExecuteException extends Exception {
        public PostExecuteException(String message) {
            super(message);
        }

        public PostExecuteException(Throwable cause) {
            super(cause);
        }
    }
}

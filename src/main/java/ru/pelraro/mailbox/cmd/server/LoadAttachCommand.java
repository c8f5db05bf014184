/*
 * Streams an attachment download straight to a file instead of buffering the body. readResponse is
 * overridden: a 200 reply is copied chunk by chunk into the path AttachFileCache picks from the
 * login, message id and attachment name, while a non-200 reply goes to the default reader. The
 * optional callback gets progress after every chunk. The file is kept in mFile between
 * readResponse and onPostExecuteRequest, which wraps it in the result, so the two must run in that
 * order on the same instance.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import ru.pelraro.AttachFileCache;
import ru.pelraro.mailbox.cmd.CommandCallback2;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Downloads one part of a message into the account's attachment folder, telling the callback how
 * far it got. The OK data is a {@link MailCommandResult.AttachLoadResult} with the file.
 */
@ConnectionMonitored
@UrlPath(path = "attach")
public class LoadAttachCommand extends BaseServerCommand<LoadAttachCommand.Params, MailCommandResult.AttachLoadResult> {

    /**
     * May be null; then no progress is reported.
     */
    private final CommandCallback2<MailCommandResult.LoadProgress> mCallback;
    /**
     * Set only after a download completes without being cancelled, and read by
     * onPostExecuteRequest.
     */
    private File mFile;

    public LoadAttachCommand(Context context, Params params, CommandCallback2<MailCommandResult.LoadProgress> callback) {
        super(context, params);
        mCallback = callback;
    }

    @Override
    protected NetworkCommand.Response readResponse(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        if (code != 200) {
            return super.readResponse(connection);
        }
        // The size from the AttachInformation is used when the server sends no Content-Length
        // (getContentLength gives -1) or sends 0. For example, a length of -1 and an info size of
        // 5000 give a total of 5000.
        long total = connection.getContentLength() > 0 ? connection.getContentLength()
                : getParams().mInfo.getFileSizeInBytes();
        File file = AttachFileCache.from(getContext())
                .getAttachmentFile(getLogin(), getParams().mMessageId, getParams().mInfo.getFullName());
        File parent = file.getParentFile();
        // Missing parent folders are created, and a failure to create them aborts before any byte
        // is read.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long loaded = 0;
            int read;
            // Cancellation is checked after each read and before the write, so a cancel stops the
            // copy within one 8192-byte chunk, and the chunk just read is not written.
            while ((read = in.read(buffer)) != -1 && !isCancelled()) {
                out.write(buffer, 0, read);
                loaded += read;
                if (mCallback != null) {
                    mCallback.updateProgress(new MailCommandResult.LoadProgress(loaded, total));
                }
            }
        } finally {
            out.close();
            in.close();
        }
        // A cancelled download leaves no partial file behind and fails as an IOException.
        if (isCancelled()) {
            file.delete();
            throw new IOException("cancelled");
        }
        mFile = file;
        // The response body is null because the bytes already went to the file.
        return new NetworkCommand.Response(code, null);
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response result) {
        return new MailCommandResult.AttachLoadResult(mFile);
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.GET, name = "message")
        private final String mMessageId;
        @Param(method = HttpMethod.GET, name = "part")
        private final String mPartId;
        private final AttachInformation mInfo;

        public Params(MailboxContext mailboxContext, String messageId, String partId, AttachInformation info) {
            super(mailboxContext);
            mMessageId = messageId;
            mPartId = partId;
            mInfo = info;
        }

        @Override
        public boolean equals(Object o) {
            // Equality uses the message and part ids but not the AttachInformation.
            return super.equals(o) && mMessageId.equals(((Params) o).mMessageId) && mPartId.equals(((Params) o).mPartId);
        }

        @Override
        public int hashCode() {
            return 31 * (31 * super.hashCode() + mMessageId.hashCode()) + mPartId.hashCode();
        }
    }
}

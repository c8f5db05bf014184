/*
 * Uploads one local file as a raw octet-stream body and sends its display name as the "name" GET
 * parameter. getRequestBody reads the whole file from a plain path or a content: or file: URI.
 * onPostExecuteRequest requires an "id" in the answer.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Uploads a local file for a message being sent; the OK data is the server's file id.
 */
@UrlPath(path = "attaches/upload")
public class UploadAttachCommand extends BaseServerCommand<UploadAttachCommand.Params, String> {

    public UploadAttachCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected String getRequestContentType() {
        return "application/octet-stream";
    }

    /**
     * The file itself; a file that cannot be read fails the command like a network error.
     */
    @Override
    protected byte[] getRequestBody() throws IOException {
        String path = getParams().mPath;
        // the files picked in the app's browsers come as file: URIs
        InputStream in = path.startsWith("content:") || path.startsWith("file:")
                ? getContext().getContentResolver().openInputStream(Uri.parse(path))
                : new FileInputStream(path);
        // ContentResolver.openInputStream can return null; that case becomes an IOException, so it
        // fails the same way a read error does.
        if (in == null) {
            throw new IOException("cannot open " + path);
        }
        try {
            // The whole file is buffered in memory before it is sent.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            // Closed in finally, so the stream is released even when copying throws.
            in.close();
        }
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response result) throws NetworkCommand.PostExecuteException {
        // Without an "id" in the answer, the command fails with a PostExecuteException.
        String id = parseObject(result).optString("id", null);
        if (id == null) {
            throw new NetworkCommand.PostExecuteException("no file id");
        }
        return id;
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.GET, name = "name")
        private final String mName;
        /**
         * mPath and mSize have no Param annotation, so neither is sent as a parameter. The path is
         * read by getRequestBody, and the size is available only through getSize.
         */
        private final String mPath;
        private final long mSize;

        /**
         * path is a file path, or a content: or file: URI.
         */
        public Params(MailboxContext mailboxContext, String name, String path, long size) {
            super(mailboxContext);
            mName = name;
            mPath = path;
            mSize = size;
        }

        public long getSize() {
            return mSize;
        }
    }
}

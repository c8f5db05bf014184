/*
 * Only reorders the constructor arguments for the preview loader, which receives the caller's
 * stream as the download target.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import java.io.OutputStream;

/**
 * Downloads a preview into the stream its caller opened.
 */
public class PreviewDownloadCommand extends LoadPreviewCommand {

    public PreviewDownloadCommand(OutputStream outputStream, Context context, Params params) {
        super(context, params, outputStream);
    }
}

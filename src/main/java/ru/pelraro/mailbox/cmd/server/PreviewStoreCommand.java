/*
 * Runs the preview download into a file stream and, if it succeeds, forces the file's data to
 * disk.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

import ru.pelraro.mailbox.cmd.CommandContext;

/**
 * Downloads a preview into a cache file and makes sure it reached the disk before the file is
 * read back as cached.
 */
public class PreviewStoreCommand extends PreviewDownloadCommand {

    /**
     * The same stream the parent writes to, kept as a FileOutputStream so that its file descriptor
     * can be synced.
     */
    private final FileOutputStream mFileOutputStream;

    public PreviewStoreCommand(FileOutputStream outputStream, Context context, Params params) {
        super(outputStream, context, params);
        mFileOutputStream = outputStream;
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        CommandStatus<?> status = super.onExecute(context);
        // Syncs only after a successful download. If the sync fails, the OK is replaced by ERROR,
        // so a file whose data may not be on disk is never reported as stored.
        if (status instanceof CommandStatus.OK) {
            try {
                mFileOutputStream.getFD().sync();
            } catch (IOException e) {
                return new CommandStatus.ERROR<>(e);
            }
        }
        return status;
    }
}

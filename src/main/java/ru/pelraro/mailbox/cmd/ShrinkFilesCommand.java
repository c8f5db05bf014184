/*
 * Deletes the removed files the request lists, depth first, on the single FILE_IO executor, and
 * reports how many entries were deleted.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;

import ru.pelraro.AttachFileCache;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Deletes the stored files of accounts that are gone; the result's data is the number of files
 * deleted.
 */
@LogConfig(logLevel = Level.D, logTag = "ShrinkFilesCommand")
public class ShrinkFilesCommand extends Command<AttachFileCache.ShrinkFilesRequest, CommandStatus<?>> {

    private static final Log LOG = Log.getLog(ShrinkFilesCommand.class);

    public ShrinkFilesCommand(Context context, AttachFileCache.ShrinkFilesRequest request) {
        super(request);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("FILE_IO");
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        int deleted = 0;
        for (File file : getParams().getRemovedFiles()) {
            // A cancel is checked only between top-level entries, so a directory already being
            // deleted is finished first; the count so far is still returned as OK.
            if (isCancelled()) {
                break;
            }
            deleted += delete(file);
        }
        return new CommandStatus.OK<>(deleted);
    }

    private int delete(File file) {
        int deleted = 0;
        // listFiles gives null for a plain file, which ends the recursion. Children go first
        // because a non-empty directory cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleted += delete(child);
            }
        }
        // An entry that is already gone is neither counted nor logged; one that still exists after
        // a failed delete is only logged.
        if (file.delete()) {
            deleted++;
        } else if (file.exists()) {
            LOG.w("Unable to delete " + file);
        }
        return deleted;
    }
}

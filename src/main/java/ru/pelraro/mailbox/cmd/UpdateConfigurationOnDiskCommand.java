/*
 * Writes a Configuration to a file in the app's files directory on the single "FILE_IO" executor.
 * The configuration is serialised with toJson, written to a temporary file and renamed onto the
 * target. Only after a successful rename is the configuration's issue time stored as the last
 * request time in ConfigurationRepository. The Boolean result tells whether the file was replaced.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "UpdateConfigurationOnDiskCommand")
public class UpdateConfigurationOnDiskCommand extends Command<Configuration, Boolean> {
    private static final Log LOG = Log.getLog(UpdateConfigurationOnDiskCommand.class);

    private final String fileName;
    private Context context;

    public UpdateConfigurationOnDiskCommand(Context context, Configuration param, String fileName) {
        super(param);
        this.context = context;
        this.fileName = fileName;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext ctx) {
        return ctx.getSingleCommandExecutor("FILE_IO");
    }

    @Override
    protected Boolean onExecute(CommandContext ctx) {
        return executeWrite(ctx);
    }

    protected Boolean executeWrite(CommandContext context) {
        boolean isExecuted = false;
        String configString = getParams().toJson();
        // Null or empty JSON writes nothing and returns false.
        if (!TextUtils.isEmpty(configString)) {
            isExecuted = writeToFile(configString);
            if (isExecuted) {
                ConfigurationRepository.setLastRequestTime(this.context, getParams().getIssueTime());
            }
        }
        return isExecuted;
    }

    // Writes to a temporary file first, then renames it over the configuration file.
    private boolean writeToFile(String configString) {
        FileOutputStream stream = null;
        try {
            // The temporary name is the target path with "temp" appended, so fileName
            // "config.json" gives "<filesDir>/config.jsontemp".
            File tempFile = new File(getConfigFilePath() + "temp");
            stream = new FileOutputStream(tempFile);
            stream.write(configString.getBytes("UTF-8"));
            // Closed before the rename so all bytes are written first. Closing again in finally
            // does nothing for a FileOutputStream.
            stream.close();
            File configFile = new File(getConfigFilePath());
            // renameTo reports failure as false rather than throwing, and that value becomes the
            // command's result.
            return tempFile.renameTo(configFile);
        } catch (IOException e) {
            LOG.e("error while updating configuration", e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    LOG.e("error while closing configuration file stream", e);
                }
            }
        }
        // Reached only after an IOException.
        return false;
    }

    private String getConfigFilePath() {
        return context.getFilesDir().getAbsolutePath() + File.separator + fileName;
    }
}

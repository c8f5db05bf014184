/*
 * Loads a previously saved configuration from a file in the app's files directory and turns it
 * into a MailAppConfiguration. The command asks the context for the FILE_IO executor. onExecute
 * reads the whole file as UTF-8 text, parses it with DTOConfigurationJsonParser, and stamps the
 * result with the repository's last request time and the raw JSON. A missing or empty file, a read
 * error or a parse error each yield null instead of a configuration.
 */
package ru.pelraro.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailapp.DTOConfigurationJsonParser;
import ru.pelraro.mailapp.StickerPacks;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "RefreshConfigurationCommand")
public class RefreshConfigurationCommand extends Command {

    private static final Log log = Log.getLog(RefreshConfigurationCommand.class);

    private final String fileName;
    private Context context;

    @Override
    protected Object onExecute(CommandContext context) {
        return loadConfiguration(context);
    }

    public RefreshConfigurationCommand(Context context, String fileName) {
        super(null);
        this.context = context;
        this.fileName = fileName;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("FILE_IO");
    }

    /**
     * Empty content returns null before any parsing. A zero-byte file reads as an empty string and
     * returns null here.
     */
    protected Configuration loadConfiguration(CommandContext context) {
        String json = readConfigurationFile();
        return TextUtils.isEmpty(json) ? null : parseConfiguration(json);
    }

    @Nullable
    private String readConfigurationFile() {
        FileInputStream inputStream = null;
        try {
            File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + fileName);
            // A missing file is treated as a normal case and returns null without logging.
            if (!file.exists()) {
                return null;
            }
            inputStream = new FileInputStream(file);
            return readStream(inputStream);
        } catch (IOException e) {
            log.e("Unable to read configuration from disk", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    log.e("Unable to close input stream", e);
                }
            }
        }
        return null;
    }

    private String readStream(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line;
        StringBuilder builder = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            // Every line, including the last, gets a trailing newline. A file holding one blank
            // line therefore reads as a single newline, passes the emptiness check, then fails
            // JSON parsing and returns null.
            builder.append(line).append("\n");
        }
        reader.close();
        return builder.toString();
    }

    @Nullable
    private Configuration parseConfiguration(String json) {
        try {
            DTOConfigurationJsonParser parser = new DTOConfigurationJsonParser(new ConfigParsingListener(context));
            StickerPacks dtoConfiguration = parser.parse(new JSONObject(json));
            MailAppConfiguration configuration = new MailAppConfiguration(dtoConfiguration);
            // The issue time and raw text are set after construction because the constructor takes
            // only StickerPacks. Both take part in MailAppConfiguration equality.
            configuration.setIssueTime(ConfigurationRepository.getLastRequestTime(context));
            configuration.setJson(json);
            return configuration;
        } catch (JSONException | DTOConfigurationJsonParser.RequiredFieldException e) {
            log.e("Unable to parse json configuration from disk", e);
            return null;
        }
    }
}

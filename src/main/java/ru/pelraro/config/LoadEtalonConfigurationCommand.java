/*
 * Reads a Configuration on the FILE_IO single executor from an app asset, whose file name is the
 * command's params. Field errors during JSON parsing are reported through ConfigParsingListener.
 * The result is marked as issued at time zero and keeps the raw text.
 */
package ru.pelraro.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailapp.DTOConfigurationJsonParser;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.AssetReader;

@LogConfig(logLevel = Level.D, logTag = "LoadEtalonConfiguration")
public class LoadEtalonConfigurationCommand extends Command {
    private static final Log log = Log.getLog(LoadEtalonConfigurationCommand.class);

    private final Context context;

    @Override
    protected Object onExecute(CommandContext context) {
        return loadEtalonConfiguration(context);
    }

    public LoadEtalonConfigurationCommand(Context context, String etalonFileName) {
        super(etalonFileName);
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext facade) {
        return facade.getSingleCommandExecutor("FILE_IO");
    }

    @Nullable
    protected Configuration loadEtalonConfiguration(CommandContext context) {
        final String json = readAssetText();
        // A missing, unreadable or empty asset yields null without any parsing.
        return TextUtils.isEmpty(json) ? null : parseConfiguration(json);
    }

    @Nullable
    private String readAssetText() {
        String result = null;
        try {
            // Params hold the asset file name that was passed to the constructor.
            result = AssetReader.readText(context, (String) getParams());
        } catch (IOException e) {
            log.e("Unable to read configuration from assets", e);
        }
        return result;
    }

    @Nullable
    private Configuration parseConfiguration(String json) {
        MailAppConfiguration result = null;
        try {
            final JSONObject jsonObject = new JSONObject(json);
            result = new MailAppConfiguration(new DTOConfigurationJsonParser(new ConfigParsingListener(context)).parse(jsonObject));
            // With issue time 0, ConfigurationRepository treats this configuration as outdated
            // once its period has passed since the epoch, so a server request follows.
            result.setIssueTime(0);
            result.setJson(json);
        } catch (JSONException | DTOConfigurationJsonParser.RequiredFieldException e) {
            log.e("Unable to parse json configuration from assets", e);
            result = null;
        }
        return result;
    }
}

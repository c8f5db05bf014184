/*
 * Fills in NetworkCommand's hooks for one request. buildUri assembles the address, setUpSession
 * adds nothing, and no body is sent. onResponse, onBadSession and onNetworkError each turn their
 * outcome into a CommandStatus, so every path ends in a status rather than an exception.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLConnection;

import ru.pelraro.config.ConfigParsingListener;
import ru.pelraro.config.MailAppConfiguration;
import ru.pelraro.mailapp.DTOConfigurationJsonParser;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.NetworkCommand;
import ru.pelraro.mailbox.cmd.server.RequestOptions;
import ru.pelraro.mailbox.cmd.server.ServerApi;
import ru.pelraro.mailbox.cmd.server.ServerRequestBuilder;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Asks the mail server for the application's current configuration (no account involved). The
 * result is OK with the parsed configuration, issued now, or an error.
 */
@LogConfig(logLevel = Level.D, logTag = "FetchConfigurationCommand")
public class FetchConfigurationCommand extends NetworkCommand<Void, CommandStatus<?>> {

    private static final Log LOG = Log.getLog(FetchConfigurationCommand.class);
    private static final String PATH = "config";

    public FetchConfigurationCommand(Context context) {
        super(context, null);
    }

    @Override
    protected Uri buildUri() {
        // Built with the default prefix and three false options, and createUriBuilder gets null,
        // since the request belongs to no account.
        ServerRequestBuilder requestBuilder = new ServerRequestBuilder(getContext(), ServerRequestBuilder.DEFAULT_PREFIX,
                new RequestOptions(false, false, false));
        // The path is the legacy version's path followed by config.
        Uri.Builder builder = requestBuilder.createUriBuilder(null)
                .appendEncodedPath(ServerApi.Version.LEGACY.getPath())
                .appendEncodedPath(PATH);
        // Adds the platform parameters to the builder in place, so this must run before build.
        requestBuilder.getPlatformSpecificParams(builder);
        return builder.build();
    }

    @Override
    protected void setUpSession(URLConnection urlConnection) {
    }

    @Nullable
    @Override
    protected byte[] getRequestBody() {
        // No body: the request carries only its URI and parameters.
        return null;
    }

    @Override
    protected CommandStatus<?> onResponse(Response response) {
        // Any code other than 200, or a 200 without a body, becomes ERROR with an IOException
        // naming the code; for example, 304 gives the message Configuration request answered 304.
        if (response.getResponseCode() != 200 || response.getResponseBody() == null) {
            return new CommandStatus.ERROR<>(new IOException("Configuration request answered " + response.getResponseCode()));
        }
        try {
            String json = response.getResponseBody();
            MailAppConfiguration configuration = new MailAppConfiguration(
                    new DTOConfigurationJsonParser(new ConfigParsingListener(getContext())).parse(new JSONObject(json)));
            // The issue time is the moment of parsing on this device, not a value from the server.
            configuration.setIssueTime(System.currentTimeMillis());
            // The raw JSON is kept alongside the parsed configuration.
            configuration.setJson(json);
            return new CommandStatus.OK<>(configuration);
        } catch (JSONException | DTOConfigurationJsonParser.RequiredFieldException e) {
            LOG.e("Unable to parse configuration from server", e);
            return new CommandStatus.ERROR<>(e);
        }
    }

    @Override
    protected CommandStatus<?> onBadSession(BadSessionException e) {
        // A bad session is simply returned as ERROR carrying the exception.
        return new CommandStatus.ERROR<>(e);
    }

    @Override
    protected CommandStatus<?> onNetworkError(IOException e) {
        // Network failures likewise become ERROR carrying the IOException.
        return new CommandStatus.ERROR<>(e);
    }
}

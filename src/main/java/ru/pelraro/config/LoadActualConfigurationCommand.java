/*
 * Fetches the current Configuration from the server by running a FetchConfigurationCommand inside
 * this command and unwrapping its data.
 */
package ru.pelraro.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.ExecutionException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.FetchConfigurationCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatusHelper;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "LoadActualConfiguration")
public class LoadActualConfigurationCommand extends Command {
    private static final Log log = Log.getLog(LoadActualConfigurationCommand.class);
	
    private final Context context;

    @Override
    protected Object onExecute(CommandContext context) {
        return loadActualConfiguration(context);
    }

    public LoadActualConfigurationCommand(Context context) {
        super(null);
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext facade) {
        // Runs on the command group executor, unlike the etalon load, which uses the FILE_IO
        // single executor.
        return facade.getCommandGroupExecutor();
    }

    @Nullable
    protected Configuration loadActualConfiguration(CommandContext context) {
        try {
            final FetchConfigurationCommand command = new FetchConfigurationCommand(this.context);
            // Blocks until the nested fetch finishes within the same CommandContext.
            final Object result = command.execute(context).get();
            // Only an OK status carries data. Any other status, an interrupt or an execution
            // failure returns null, which a ConfigurationCallback receiving it turns into onError.
            if (CommandStatusHelper.statusOK(result)) {
                return (Configuration) ((CommandStatus.OK) result).getData();
            }
        } catch (InterruptedException | ExecutionException e) {
            log.e("Unable to load configuration from server", e);
        }
        return null;
    }
}

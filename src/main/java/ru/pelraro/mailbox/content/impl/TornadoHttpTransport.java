/*
 * Reports the TORNADO server API version and builds the list-loading commands for it, while
 * everything else comes from LegacyHttpTransport. Each list load wraps the load parameters and the
 * request initiator in one FolderItemsParams and hands it to a smart command, one for messages and
 * one for threads. The inherited request-command entry points delegate to these smart factories,
 * so callers going through the legacy methods get the same commands.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.server.FolderItemsParams;
import ru.pelraro.mailbox.cmd.server.LoadMessagesSmartCommand;
import ru.pelraro.mailbox.cmd.server.LoadThreadsSmartCommand;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.cmd.server.ServerApi;

/**
 * The transport of the mail server's new API: lists come as objects, and sending and searching go
 * through the new API's methods. Everything else works as in the old API.
 */
public class TornadoHttpTransport extends LegacyHttpTransport {

    @Override
    protected ServerApi.Version getVersion() {
        return ServerApi.Version.TORNADO;
    }

    public Command<?, ?> createLoadMessagesSmartCommand(Context context, LoadMailsParams<Long> loadParams, RequestInitiator requestInitiator) {
        // The request initiator travels inside FolderItemsParams together with the load
        // parameters, not as a separate argument to the command.
        return new LoadMessagesSmartCommand(context, new FolderItemsParams(loadParams, requestInitiator));
    }

    public Command<?, ?> createLoadThreadsSmartCommand(Context context, LoadMailsParams<Long> loadParams, RequestInitiator requestInitiator) {
        return new LoadThreadsSmartCommand(context, new FolderItemsParams(loadParams, requestInitiator));
    }

    @Override
    public Command<?, ?> createLoadMessagesRequestCommand(Context context, LoadMailsParams<Long> loadParams, RequestInitiator requestInitiator) {
        // Overridden so that code calling the inherited request-command method still gets the
        // smart command for this API version.
        return createLoadMessagesSmartCommand(context, loadParams, requestInitiator);
    }

    @Override
    public Command<?, ?> createLoadThreadsRequestCommand(Context context, LoadMailsParams<Long> loadParams, RequestInitiator requestInitiator) {
        return createLoadThreadsSmartCommand(context, loadParams, requestInitiator);
    }
}

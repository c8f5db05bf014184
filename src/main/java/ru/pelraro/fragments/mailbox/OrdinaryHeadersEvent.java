/*
 * Base for header events bound to one container id. After an asynchronous command ends,
 * updateOnAsyncComplete pushes the container's counter to the callback. If the command changed
 * data, it also pushes headers read from the cache and completes the event. getResult pulls the
 * status out of plain or batched commands, and needUpdate uses it to skip cancelled, failed and
 * unmodified results. A folder access denial is forwarded to the adapter only when it concerns the
 * current folder.
 */
package ru.pelraro.fragments.mailbox;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandWithResults;
import ru.pelraro.mailbox.cmd.ResultCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.ServerRequestCommand;
import ru.pelraro.mailbox.content.AccessCallBack;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.EntityManagerFactory;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ThreadsLoader")
public abstract class OrdinaryHeadersEvent<T extends MailItem<?>, ID extends Serializable, V extends HeadersEvent.AdapterSource<T>> extends HeadersEvent<T, ID, V> {

    protected static final int ABSENT_CONTAINER = -1;
    private static final long serialVersionUID = -8199591804066656994L;
    private static final Log log = Log.getLog(OrdinaryHeadersEvent.class);
    private final ID mContainerId;

    protected OrdinaryHeadersEvent(MailboxFragment<V> fragment, EntityManagerFactory<T, ID> factory, ID containerId) {
        super(fragment, factory);
        mContainerId = containerId;
    }

    public ID getContainerId() {
        return mContainerId;
    }

    @Override
    public void onFolderAccessDenied(AccessCallBack accessCallBack, MailBoxFolder folder) {
        super.onFolderAccessDenied(accessCallBack, folder);
        V fragment = getReceiver();
        CommonDataManager dataManager = getDataManager();
        if (fragment != null && dataManager != null) {
            // Only a denial for the folder currently shown reaches the adapter; denials for other
            // folders are ignored here.
            if (dataManager.getCurrentFolderId() == folder.getId().longValue()) {
                fragment.getAdapter().onCurrentFolderAccessDenied();
            }
        }
    }

    /**
     * The counter is sent even when headers are not refreshed. The event is completed here only
     * when headers are pushed. An AccessibilityException is logged and leaves the event
     * incomplete.
     */
    protected void updateOnAsyncComplete(Command<?, ?> command, UpdateHeadersEvent.UpdateCallback<T> callback, int position) {
        try {
            callback.onCounterUpdated(getCurrentContainerCounter());
            if (needUpdate(command)) {
                callback.onHeadersUpdated(getMailHeaders(position));
                onEventComplete();
            }
        } catch (AccessibilityException e) {
            log.w("Unable to update headers");
        }
    }

    /**
     * position acts as the row limit on the cached headers; for example, a refresh with position
     * 20 and limit 40 reads up to 60.
     */
    protected List<T> getMailHeaders(int position) throws AccessibilityException {
        return getFactory().create(getDataManager())
                .getFromCache(getContainerId())
                .withoutAuthorizedAccessCheck()
                .withoutPinAccessCheck()
                .limit(position)
                .load();
    }

    /**
     * Counts the container after refreshing it, skipping the authorized and pin access checks like
     * getMailHeaders.
     */
    protected int getCurrentContainerCounter() throws AccessibilityException {
        return getFactory().create(getDataManager())
                .refresh(getContainerId())
                .withoutAuthorizedAccessCheck()
                .withoutPinAccessCheck()
                .countOf();
    }

    /**
     * A null status fails the OK test, so commands with no result never trigger an update.
     * NOT_MODIFIED is excluded even though it passes the OK test.
     */
    protected boolean needUpdate(Command command) {
        CommandStatus<?> status = getResult(command);
        return !command.isCancelled() && status instanceof CommandStatus.OK && !(status instanceof CommandStatus.NOT_MODIFIED);
    }

    // For batched commands, returns the status of the (possibly wrapped) result command
    protected static CommandStatus<?> getResult(Command command) {
        // Returns the value of the first entry, in map iteration order, whose command is a
        // ResultCommand after any ServerRequestCommand wrapper is unwrapped. Returns null when no
        // entry qualifies.
        if (command instanceof CommandWithResults) {
            Map<?, ?> results = ((CommandWithResults) command).getResults();
            for (Map.Entry<?, ?> entry : results.entrySet()) {
                Command cmd = (Command) entry.getKey();
                if (cmd instanceof ServerRequestCommand) {
                    cmd = ((ServerRequestCommand) cmd).getOriginalCommand();
                }
                if (cmd instanceof ResultCommand) {
                    return (CommandStatus<?>) entry.getValue();
                }
            }
            return null;
        }
        return (CommandStatus<?>) command.getResult();
    }
}

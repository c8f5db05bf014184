/*
 * Asks the server to refresh a container's headers up to a limit, with this event as the complete
 * listener. On completion it forwards the command to the receiver and plays an error sound for
 * real failures. It then updates the counter and headers up to position plus limit. When the
 * server reports that IMAP activation is not ready, it hands off to a PollingRefreshMailHeaders
 * and completes itself. RefreshHeadersCallback is the receiver contract, adding result delivery
 * and a cancel flag to the adapter and update callbacks.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.Serializable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.MailCommandStatus;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.EntityManagerFactory;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.SingleDetach;
import ru.pelraro.sound.SoundService;
import ru.pelraro.sound.Sounds;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "RefreshMailHeadersEvent")
public class RefreshMailHeadersEvent<T extends MailItem<?>, ID extends Serializable> extends OrdinaryHeadersEvent<T, ID, RefreshMailHeadersEvent.RefreshHeadersCallback<T>> {
    private static final long serialVersionUID = 8115214941493548206L;
    private static final Log log = Log.getLog(RefreshMailHeadersEvent.class);

    private final RequestInitiator requestInitiator;
    private final int mLimit;
    private final int mPosition;

    protected RefreshMailHeadersEvent(MailboxFragment<RefreshHeadersCallback<T>> fragment, EntityManagerFactory<T, ID> factory, int position, ID containerId, RequestInitiator requestInitiator, int limit) {
        super(fragment, factory, containerId);
        this.requestInitiator = requestInitiator;
        mLimit = limit;
        mPosition = position;
    }

    RequestInitiator getRequestInitiator() {
        return requestInitiator;
    }

    @Override
    public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
        log.d("access, getFactory() = " + getFactory());
        // Registering this event as complete listener is what makes onComplete run after the
        // server command.
        getFactory().create(getDataManager())
                .refresh(getContainerId())
                .withAccessCallBack(callBackHolder)
                .withCompleteListener(this)
                .withoutFolderResolveCheck(0L)
                .requestInitiator(getRequestInitiator())
                .limit(mLimit)
                .load();
    }

    @Override
    public void onComplete(@NonNull MailboxFragment<RefreshHeadersCallback<T>> fragment, Command command) {
        // The result and the error sound are handled before the isEmpty check, so they happen even
        // when the update is skipped.
        fragment.getReceiver().onResultReceived(command);
        playErrorSoundOnFailure(command);
        if (!isEmpty()) {
            // For example, position 20 and limit 40 reload up to 60 cached headers.
            updateOnAsyncComplete(command, fragment.getReceiver(), mPosition + mLimit);
            scheduleRetry(fragment, command);
        }
    }

    /**
     * A refresh that failed sounds so; one that waits for the activation polls again instead.
     */
    private void playErrorSoundOnFailure(Command command) {
        Context context = getAppContext();
        // Cancelled commands, OK results and activation waits play no sound.
        if (context != null && !command.isCancelled() && !(getResult(command) instanceof CommandStatus.OK)
                && !isActivationNotReady(command)) {
            SoundService.from(context).play(Sounds.getErrorSound());
        }
    }

    private void scheduleRetry(MailboxFragment<RefreshHeadersCallback<T>> fragment, Command command) {
        // A polling event retries by itself; past its longest delay it completes and polls no more.
        if (isActivationNotReady(command) && !(this instanceof PollingRefreshMailHeaders)) {
            // The polling event takes over with the same parameters, and this event completes at
            // once.
            PollingRefreshMailHeaders<T, ID> pollingEvent = new PollingRefreshMailHeaders<>(fragment, getFactory(), getContainerId(), getRequestInitiator(), mPosition, mLimit);
            fragment.addEvent(pollingEvent, new SingleDetach.True());
            onEventComplete();
        }
    }

    private boolean isActivationNotReady(Command command) {
        return (getResult(command) instanceof MailCommandStatus.IMAP_ACTIVATION_NOT_READY);
    }

    @Override
    public boolean onCancelled() {
        RefreshHeadersCallback<T> fragment = getReceiver();
        // A missing receiver counts as cancelled.
        return (fragment == null) || fragment.isCancelled();
    }

    protected int getLimit() {
        return mLimit;
    }

    protected int getPosition() {
        return mPosition;
    }

    /**
     * Implemented by the object the fragment exposes as receiver. onResultReceived gets every
     * completed command, and isCancelled decides onCancelled.
     */
    public interface RefreshHeadersCallback<T extends MailItem<?>> extends HeadersEvent.AdapterSource<T>, UpdateHeadersEvent.UpdateCallback<T> {

        void onResultReceived(Command command);

        boolean isCancelled();
    }


}

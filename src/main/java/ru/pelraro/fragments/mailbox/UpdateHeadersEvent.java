/*
 * Runs entirely on access without submitting any command. It takes the receiver, passes it the
 * container's current counter and then up to mLimit cached headers, and completes the event
 * itself, which is why onComplete is empty. The receiver must also be an adapter source, since
 * UpdateReceiver combines both interfaces.
 */
package ru.pelraro.fragments.mailbox;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.EntityManagerFactory;
import ru.pelraro.mailbox.content.MailItem;

/**
 * Re-reads the shown page of a container from the cache (no request to the server) and hands the
 * counter and the headers to the receiver.
 */
public class UpdateHeadersEvent<T extends MailItem<?>, ID extends Serializable>
        extends OrdinaryHeadersEvent<T, ID, UpdateHeadersEvent.UpdateReceiver<T>> {

    private static final long serialVersionUID = -1484409394836045374L;
    /**
     * Upper bound on the headers read; the accessor passes its loaded count here.
     */
    private final int mLimit;

    public UpdateHeadersEvent(MailboxFragment<UpdateReceiver<T>> fragment, EntityManagerFactory<T, ID> factory, ID containerId, int limit) {
        super(fragment, factory, containerId);
        mLimit = limit;
    }

    @Override
    public void access(AccessCallBackHolder holder) throws AccessibilityException {
        // Throws when no receiver is available, and then neither callback is called.
        UpdateReceiver<T> receiver = getReceiverOrThrow();
        receiver.onCounterUpdated(getCurrentContainerCounter());
        receiver.onHeadersUpdated(getMailHeaders(mLimit));
        // No command is submitted, so the event is finished here, right after delivery.
        onEventComplete();
    }

    @Override
    public void onComplete(@NonNull MailboxFragment<UpdateReceiver<T>> fragment, Command command) {
    }

    public interface UpdateCallback<T extends MailItem<?>> {

        void onCounterUpdated(int count);

        void onHeadersUpdated(List<T> headers);
    }

    public interface UpdateReceiver<T extends MailItem<?>> extends UpdateCallback<T>, HeadersEvent.AdapterSource<T> {
    }
}

/*
 * Loads the next page of mail headers for a mailbox list, starting at a given position, and hands
 * the finished command to the fragment's receiver. access builds a manager from the event's
 * factory and data manager and asks it for more items in the current container from mPosition. The
 * load is started with this event as its complete listener, so onComplete runs when it ends.
 * onComplete lets the receiver take the raw result first, then runs the shared update step with
 * the index just past the requested page.
 */
package ru.pelraro.fragments.mailbox;

import android.support.annotation.NonNull;

import java.io.Serializable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.EntityManagerFactory;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "GetMoreHeadersEvent")
public class GetMoreHeadersEvent<T extends MailItem<?>, ID extends Serializable> extends OrdinaryHeadersEvent<T, ID, GetMoreHeadersEvent.MoreHeadersReceiver<T>> {

    private static final long serialVersionUID = 3519445000481249981L;
    private static final Log LOG = Log.getLog(GetMoreHeadersEvent.class);
    private final RequestInitiator requestInitiator;
    private final int mPosition;
    private final int mLimit;

    public GetMoreHeadersEvent(MailboxFragment<GetMoreHeadersEvent.MoreHeadersReceiver<T>> mailboxFragment, EntityManagerFactory<T, ID> modelFactory, int position, ID listHash, RequestInitiator requestInitiator, int nextPackLimit) {
        super(mailboxFragment, modelFactory, listHash);
        this.requestInitiator = requestInitiator;
        mPosition = position;
        mLimit = nextPackLimit;
    }

    @Override
    public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
        // The builder chain carries the caller's access callback, the request initiator and the
        // page size, and load() is the last call, after every option is set.
        getFactory().create(getDataManager()).getMore(getContainerId(), mPosition).withAccessCallBack(callBackHolder).withCompleteListener(this).requestInitiator(requestInitiator).limit(mLimit).load();
    }

    @Override
    public void onComplete(@NonNull final MailboxFragment<GetMoreHeadersEvent.MoreHeadersReceiver<T>> fragment, Command command) {
        final GetMoreHeadersEvent.MoreHeadersReceiver<T> source = fragment.getReceiver();
        source.acceptResult(command);
        // The end offset is position plus limit; for example, position 40 with limit 20 gives 60.
        // acceptResult runs first, so the receiver already holds the result when the update runs.
        updateOnAsyncComplete(command, source, mPosition + mLimit);
    }

    /**
     * A receiver must supply the adapters from AdapterSource and the update hooks from
     * UpdateReceiver, plus a way to take the raw command result.
     */
    public interface MoreHeadersReceiver<T extends MailItem<?>> extends HeadersEvent.AdapterSource<T>, UpdateHeadersEvent.UpdateReceiver<T> {
        void acceptResult(Command<?, ?> command);
    }
}

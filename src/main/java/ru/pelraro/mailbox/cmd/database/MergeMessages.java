/*
 * Merges a chunk of messages for a folder named by a Long id. When the folder is the outbox it
 * uses a delegate that handles scheduled messages. The delegate is kept in a field so that
 * getObservables can later return the changes it recorded. For that reason createMergerDelegate
 * must run before getObservables.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.util.List;

import ru.pelraro.mailbox.content.ContentMerger;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MailThreadRepresentation;

public class MergeMessages extends MergeMailItems<Long> {

    private ObservableMessagesMergerDelegate delegate;

    public MergeMessages(Context ctx, MailItemsParams<Long> params) {
        super(ctx, params);
    }

    @Override
    protected ContentMerger.ContentMergerDelegate<MailMessage> createMergerDelegate(Dao<MailMessage, Integer> dao) {
        Dao representationDao = getDao(MailThreadRepresentation.class);
        Dao threadDao = getDao(MailThread.class);
        if (MailBoxFolder.isOutbox(getParams().getContainerId())) {
            delegate = new ObservableScheduleMessagesMergerDelegate(dao, getContentDao(), representationDao, threadDao, getParams().getAccount(), getParams().getContainerId());
        } else {
            delegate = new ObservableMessagesMergerDelegate(dao, getContentDao(), representationDao, threadDao, getParams().getAccount(), getParams().getContainerId());
        }
        return delegate;
    }

    @Override
    protected List<Observable<MailMessage>> getObservables() {
        // delegate is null until createMergerDelegate has run, so calling this earlier throws
        // NullPointerException.
        return delegate.getChanges();
    }
}

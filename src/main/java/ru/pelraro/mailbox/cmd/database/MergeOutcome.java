/*
 * Reports whether more chunks follow and which mails can be observed after a chunk merge.
 */
package ru.pelraro.mailbox.cmd.database;

import java.util.List;

import ru.pelraro.mailbox.content.MailMessage;

/**
 * What merging a chunk of server items into the database came to.
 */
public interface MergeOutcome {

    boolean hasMore();

    List<Observable<MailMessage>> getObservables();
}

package ru.pelraro.mailbox.content.impl.prefetch;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Interface through which states replace themselves, stack a follow-up state, and learn whether a
 * context is shown as threads or mails.
 */
public interface StateContainer extends PrefetcherEnvironment {

    enum Mode {
        THREAD,
        MAIL
    }

    void nextState(PrefetcherState prefetcherState);

    void nextState(MailboxContext mailboxContext);

    void pushState(PrefetcherState next);

    Mode getMode(MailboxContext mailboxContext);

}

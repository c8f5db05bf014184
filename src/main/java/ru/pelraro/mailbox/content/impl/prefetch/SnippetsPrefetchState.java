package ru.pelraro.mailbox.content.impl.prefetch;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.mailbox.cmd.prefetch.MessageBodiesPrefetchCommand;
import ru.pelraro.mailbox.cmd.prefetch.PrefetchCommand;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * A prefetch state that fetches bodies for the message ids handed over by a snippets-prefetch
 * request. It runs only when the base readiness checks pass and connection quality is good. Once
 * done, it lets the container pick the next state. Became-active, folder change and
 * pull-to-refresh replace it with a MailListInFolderState.
 */
public class SnippetsPrefetchState extends PrefetcherState {

    private Context mContext;
    private List<String> mMsgIds;

    public SnippetsPrefetchState(StateContainer stateContainer, CommonDataManager dataManager, MailboxContext mailboxContext, Context context, List<String> msgIds) {
        super(stateContainer, dataManager, mailboxContext);
        mContext = context;
        mMsgIds = msgIds;
    }

    @Nullable
    @Override
    PrefetchCommand createCommand() {
        // Uses the context passed to the constructor rather than the data manager's application
        // context.
        return new MessageBodiesPrefetchCommand(mContext, getMailboxContext(), mMsgIds);
    }

    @Override
    void onPrefetchComplete(MailboxContext mailboxContext) {
        // No follow-up step here; the container decides what runs next from mailboxContext.
        nextState(mailboxContext);
    }

    @Override
    void onBecameActive(MailboxContext mailboxContext, StateContainer.Mode mode) {
        nextState(new MailListInFolderState(getStateContainer(), getDataManager(), mailboxContext));
    }

    @Override
    void onFolderChanged(MailboxContext mailboxContext, long oldFolderId, StateContainer.Mode mode) {
        nextState(new MailListInFolderState(getStateContainer(), getDataManager(), mailboxContext));
    }

    @Override
    void onPullToRefresh(MailboxContext mailboxContext, StateContainer.Mode mode) {
        nextState(new MailListInFolderState(getStateContainer(), getDataManager(), mailboxContext));
    }

    @Override
    boolean isReady(PrefetcherEnvironment prefetcherEnvironment) {
        // Both conditions must hold. On a poor connection this state reports not ready, even when
        // the base checks pass.
        return super.isReady(prefetcherEnvironment)
                && isGoodConnectionQuality(prefetcherEnvironment.getConnectionQuality());
    }
}

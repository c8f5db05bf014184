/*
 * A read-only wrapper that exposes the three lists of a thread-list parse result together with the
 * folder's total item count. Each list getter passes straight through to the parse result.
 */
package ru.pelraro.mailbox.cmd.server;

import java.util.List;

import ru.pelraro.mailbox.cmd.server.parser.ThreadListParser;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MetaThread;

/**
 * One page of a folder's thread list: threads, threads of a single mail (as messages) and meta
 * threads, with the number of items the folder holds.
 */
public class ThreadsResult {

    private final ThreadListParser.ParseResult mParseResult;
    private final int mTotalCount;

    public ThreadsResult(ThreadListParser.ParseResult parseResult, int totalCount) {
        // The total count is given by the caller and is not derived from the parsed lists.
        mParseResult = parseResult;
        mTotalCount = totalCount;
    }

    public List<MailThread> getThreads() {
        return mParseResult.getThreads();
    }

    public List<MailMessage> getMessages() {
        return mParseResult.getMessages();
    }

    public List<MetaThread> getMetaThreads() {
        return mParseResult.getMetaThreads();
    }

    public int getTotalCount() {
        return mTotalCount;
    }
}

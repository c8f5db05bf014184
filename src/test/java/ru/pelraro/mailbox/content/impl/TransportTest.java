/*
 * Runs the mailbox's network work against a running mail server, going through the data manager's
 * loaders and editors and through the transport's commands submitted to the request arbiter. setUp
 * signs in and waits for the profile, so every test starts with a session and a loaded mailbox
 * context. Tests then compare three views of the same data: what the server store holds, what the
 * local database holds (read through MailContentProvider DAOs), and what the command results
 * carry. refresh and run wrap the asynchronous work so that each returns only after completion.
 */
package ru.pelraro.mailbox.content.impl;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import ru.pelraro.PushFilterKey;
import ru.pelraro.TestServer;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandWithResults;
import ru.pelraro.mailbox.cmd.LoadItemsCommand;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageReason;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageType;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.RequestCommand;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.EntityManagerFactory;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MessageManager;
import ru.pelraro.mailbox.content.SendMessagePersistParamsImpl;
import ru.pelraro.stubs.server.MailServerStub;
import ru.pelraro.stubs.server.MailStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The mailbox jobs on the network side, run as the app runs them: the data manager's loaders and
 * editors, and the transports' commands through the request arbiter, against the mail-server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    /**
     * Account signed in before each test with the server password "secret".
     */
    private static final String LOGIN = "user@example.org";

    private MailServerStub mServer;
    private MailStore mStore;
    private Application mApp;
    private CommonDataManager mDataManager;
    private MailboxContext mMailbox;

    @Before
    public void setUp() throws Exception {
        mServer = TestServer.start();
        mStore = mServer.getStore();
        mApp = RuntimeEnvironment.getApplication();
        TestServer.signIn(mServer, LOGIN, "secret");
        mDataManager = CommonDataManager.from(mApp);
        // Later calls need the mailbox context to have its profile, which sign-in loads
        // asynchronously.
        TestServer.await(() -> mDataManager.getMailboxContext().getProfile() != null);
        mMailbox = mDataManager.getMailboxContext();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private Object run(Command<?, ?> command) {
        final Command<?, ?>[] done = new Command[1];
        // The result is read from the submitted command, not from the one handed to the listener.
        mDataManager.submitRequest(command, finished -> done[0] = finished);
        TestServer.await(() -> done[0] != null);
        return command.getResult();
    }

    /**
     * Refreshes a list as its screen does; gives the status of the server sync.
     */
    private <P> Object refresh(EntityManagerFactory<?, P> factory, P container) throws Exception {
        final Command<?, ?>[] done = new Command[1];
        // Loads up to 20 items, enough for the few mails each test delivers.
        factory.create(mDataManager).refresh(container).withCompleteListener(command -> done[0] = command).limit(20).load();
        TestServer.await(() -> done[0] != null);
        // A refresh can produce several results. The first CommandStatus among them is taken as
        // the sync status; null means none was produced.
        for (Object result : ((CommandWithResults) done[0]).getResults().values()) {
            if (result instanceof CommandStatus) {
                return result;
            }
        }
        return null;
    }

    private List<String> subjectsIn(long folderId) {
        List<String> subjects = new ArrayList<>();
        try {
            for (MailMessage message : MailContentProvider.getMailsDao(mApp).queryForEq(MailMessage.COL_NAME_FOLDER, folderId)) {
                subjects.add(message.getSubject());
            }
        } catch (SQLException e) {
            // Turned into an unchecked error so the helper can be called inside the lambda passed
            // to TestServer.await.
            throw new AssertionError(e);
        }
        return subjects;
    }

    @Test
    public void refreshLoadsFoldersAndListAndTheBodyLoads() throws Exception {
        MailStore.Message hello = mStore.deliver("Ann", "ann@example.org", LOGIN, "Hello", "<p>Hi there</p>");
        mStore.deliver("Bob", "bob@example.org", LOGIN, "Second", "<p>Two</p>");

        // A messages refresh also loads the account's folder list, checked just below.
        refresh(new MessagesManagerFactory(), MailBoxFolder.FOLDER_ID_INBOX);

        List<Long> folders = new ArrayList<>();
        for (MailBoxFolder folder : MailContentProvider.getFoldersDao(mApp).queryForEq(MailBoxFolder.COL_NAME_ACCOUNT, LOGIN)) {
            folders.add(folder.getId());
        }
        // Every folder the server has for the account is stored locally; extra local folders are
        // allowed.
        assertTrue(folders.toString(), folders.containsAll(mStore.getAccount(LOGIN).folders.keySet()));
        List<String> inbox = subjectsIn(MailBoxFolder.FOLDER_ID_INBOX);
        assertTrue(inbox.toString(), inbox.contains("Hello") && inbox.contains("Second"));

        refresh(new ThreadsManagerFactory(), MailBoxFolder.FOLDER_ID_INBOX);
        // The two mails were delivered without a shared thread, so they form two thread rows.
        assertEquals(2, MailContentProvider.getDao(mApp, MailThreadRepresentation.class).queryForAll().size());

        MailboxSearch search = new MailboxSearch();
        search.setSearchText("Hello");
        // The search container is a MailboxSearch, so refresh returns the search sync's status.
        Object found = refresh(new SearchManagerFactory(), search);
        List<?> items = ((LoadItemsCommand.CommandResultData) ((CommandStatus.OK<?>) found).getData()).getItems();
        // The test expects the matching mail at index 1 of the returned items.
        assertEquals(hello.id, ((MailMessage) items.get(1)).getId());

        // The body is loaded by the transport command directly, outside the data manager's
        // loaders.
        Object body = run(mMailbox.getTransport().createLoadMessageContentCommand(mApp, mMailbox, hello.id, RequestInitiator.STANDARD));
        String html = ((MailMessageContent) ((CommandStatus.OK<?>) body).getData()).getBodyHTML();
        assertTrue(html, html.contains("Hi there"));
    }

    /**
     * The sync the push updater runs for its side effects only (a page of no mails) sends the
     * local changes and keeps the stored mail.
     */
    @Test
    public void markMoveAndUnsubscribeReachTheServerWithTheNextSync() throws Exception {
        MailStore.Message read = mStore.deliver("Ann", "ann@example.org", LOGIN, "Read me", "<p>1</p>");
        MailStore.Message moved = mStore.deliver("Ann", "ann@example.org", LOGIN, "Move me", "<p>2</p>");
        MailStore.Message news = mStore.deliver("News", "news@example.org", LOGIN, "Weekly", "<p>3</p>");
        // The threads refresh stores the three mails locally so the editors below can find them.
        refresh(new ThreadsManagerFactory(), MailBoxFolder.FOLDER_ID_INBOX);

        MessageManager messages = mDataManager.getMessageManager();
        messages.edit(new String[]{read.id}).mark(MarkOperation.UNREAD_UNSET);
        messages.edit(new String[]{read.id}).mark(MarkOperation.FLAG_SET);
        messages.edit(new String[]{news.id}).unsubscribe();
        // The thread editor takes thread ids; the server gave the moved mail its own thread.
        mDataManager.getThreadManager().edit(Collections.singletonList(moved.threadId), MailBoxFolder.FOLDER_ID_INBOX).move(MailStore.ARCHIVE);
        // The move is first applied locally, removing the mail from the local inbox.
        TestServer.await(() -> !subjectsIn(MailBoxFolder.FOLDER_ID_INBOX).contains("Move me"));
        // The server still has the mail unread, so the local edits have not yet been sent.
        assertTrue(read.unread);

        Object status = run(RequestCommand.createRequest(mApp, mMailbox, PushFilterKey.from(mApp)
                .create(new LoadMailsParams<>(mMailbox, MailBoxFolder.FOLDER_ID_INBOX, 0, 0))));

        assertTrue(String.valueOf(status), status instanceof CommandStatus.OK);
        // The moved mail stays out of the local inbox after the sync, and the other two remain.
        assertEquals(new HashSet<>(Arrays.asList("Read me", "Weekly")), new HashSet<>(subjectsIn(MailBoxFolder.FOLDER_ID_INBOX)));
        assertFalse(read.unread);
        assertTrue(read.flagged);
        assertEquals(MailStore.ARCHIVE, moved.folder);
        assertTrue(news.unsubscribed);
        for (MailMessage message : MailContentProvider.getMailsDao(mApp).queryForAll()) {
            // Every local change is cleared once the server has accepted it.
            assertEquals(message.getSubject(), 0, message.getLocalChangesBitmask());
        }
    }

    @Test
    public void sentMailReachesTheRecipientAndSent() throws Exception {
        // The recipient needs an account on the server to receive the mail.
        mStore.addAccount("bob@example.org", "pw");
        SendMessagePersistParamsImpl params = SendMessagePersistParamsImpl.createInstance();
        params.setLogin(LOGIN);
        params.setFrom(LOGIN);
        params.setTo("Bob <bob@example.org>");
        params.setSubject("Report");
        params.setMessageBodyHtml("<p>Numbers</p>");
        params.setMessageBodyPlain("Numbers");
        params.setSendMessageType(SendMessageType.NEW_MAIL);
        params.setSendMessageReason(SendMessageReason.SEND);

        Object status = run(mMailbox.getTransport().createSendCommand(mApp, mMailbox, params, null));

        // The OK status carries the server id of the sent mail in the sender's account.
        String id = (String) ((CommandStatus.OK<?>) status).getData();
        assertEquals("Report", mStore.findMessage(mStore.getAccount(LOGIN), id).subject);
        assertEquals(MailStore.SENT, mStore.findMessage(mStore.getAccount(LOGIN), id).folder);
        // The server delivers the mail to the recipient's inbox, besides filing it in the sender's
        // SENT folder.
        List<MailStore.Message> received = mStore.getAccount("bob@example.org").inFolder(MailStore.INBOX);
        assertEquals("Report", received.get(0).subject);
        assertTrue(received.get(0).bodyHtml, received.get(0).bodyHtml.contains("Numbers"));
    }
}

/*
 * Checks that data written through the app's data manager, from a server sync or from a direct
 * store command, comes back the same way through the data manager, its in-memory MailboxCache and
 * the ORMLite DAOs of MailContentProvider. The first test syncs an inbox from a mail server with
 * two threaded mails. The second stores a body with one attachment of each kind. The last two feed
 * the cache directly and query its header index. The static helpers wrap the asynchronous loaders
 * and commands so that each call returns only after its completion listener has fired.
 */
package ru.pelraro.mailbox.content.impl;

import android.app.Application;
import android.provider.BaseColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ru.pelraro.TestServer;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.database.SelectMailContent;
import ru.pelraro.mailbox.cmd.prefetch.MessageBodiesPrefetchCommand;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachCloud;
import ru.pelraro.mailbox.content.AttachLink;
import ru.pelraro.mailbox.content.EntityManager;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.cache.CacheIndexField;
import ru.pelraro.mailbox.content.cache.IndexQuery;
import ru.pelraro.stubs.server.MailServerStub;
import ru.pelraro.stubs.server.MailStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What the app stores through the data manager comes back through it, its caches and the content
 * provider of the mailbox database.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerStoreTest {

    /**
     * Account used on the server and stored as the account name of every row written here.
     */
    private static final String LOGIN = "user@example.org";
    /**
     * The server's inbox id, also used as the local folder id in the queries.
     */
    private static final long INBOX = MailStore.INBOX;

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void messagesThreadsAndFoldersComeBackThroughTheDataManagerAndTheProvider() throws Exception {
        MailServerStub server = TestServer.start();
        MailStore store = server.getStore();
        store.addAccount(LOGIN, "pw");
        MailStore.Message first = store.deliver("Ann", "ann@example.org", LOGIN, "Hello", "<p>hi</p>");
        MailStore.Message reply = store.deliver("Bob", "bob@example.org", LOGIN, "Re: Hello", "<p>re</p>");
        // Setting the reply's thread to the first mail's id makes the server report both mails as
        // one thread.
        reply.threadId = first.id;
        TestServer.signIn(server, LOGIN, "pw");
        final CommonDataManager dm = CommonDataManager.from(mApp);
        // Loaders need the mailbox profile, which sign-in loads asynchronously.
        TestServer.await(() -> dm.getMailboxContext().getProfile() != null);

        // The message list is refreshed first and the thread list second; each call waits for its
        // own completion.
        load(new MessagesManagerFactory().create(dm).refresh(INBOX));
        load(new ThreadsManagerFactory().create(dm).refresh(INBOX));

        List<String> ids = new ArrayList<>();
        for (MailMessage message : new MessagesManagerFactory().create(dm).getFromCache(INBOX).limit(60).load()) {
            ids.add(message.getId());
        }
        // The cache returns the later-delivered reply first.
        assertEquals(Arrays.asList(reply.id, first.id), ids);
        List<MailThreadRepresentation> threads = new ThreadsManagerFactory().create(dm).getFromCache(INBOX).limit(60).load();
        assertEquals(1, threads.size());
        // The thread takes the id of the first mail, as set on the server above.
        assertEquals(first.id, threads.get(0).getMailThreadId());
        assertEquals(2, threads.get(0).getMessagesCount());
        assertEquals(2, dm.getFolder(null, INBOX).getMessagesCount());

        // The same two mails are read straight from the provider's DAO, bypassing the cache.
        assertEquals(2, MailContentProvider.getMailsDao(mApp).queryForEq(MailMessage.COL_NAME_FOLDER, INBOX).size());
        assertEquals(first.id, MailContentProvider.getThreadDao(mApp).queryForAll().get(0).getId());
        assertEquals(1, MailContentProvider.getThreadRepresentationDao(mApp).queryForAll().size());
        assertEquals("Inbox", MailContentProvider.getFoldersDao(mApp).queryBuilder().where()
                .eq(BaseColumns._ID, INBOX).queryForFirst().getName());
        // The provider reports the directory MIME type for a message URI built with the account's
        // login.
        assertEquals("vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message",
                mApp.getContentResolver().getType(MailMessage.getContentUri(LOGIN)));

        // The body the prefetch loads from the server is stored, and the mail is marked as having it.
        submit(dm, new MessageBodiesPrefetchCommand(mApp, dm.getMailboxContext(), Arrays.asList(first.id)));
        // select reads the body back through SelectMailContent, not from the prefetch command's
        // own result.
        assertEquals("<p>hi</p>", select(dm, first.id).getBodyHTML());
        assertTrue(MailContentProvider.getMailsDao(mApp).queryForEq(BaseColumns._ID, first.id).get(0).hasContent());
    }

    @Test
    public void attachmentsOfAStoredBodyComeBackThroughTheDataManagerAndTheProvider() throws Exception {
        CommonDataManager dm = CommonDataManager.from(mApp);
        // The content's account is never set; the login passed to StoreMailContent below is what
        // the stored rows get.
        MailMessageContent content = new MailMessageContent();
        content.setId("10002");
        content.setFrom("ann@example.org");
        content.setBodyHTML("<p>files</p>");
        Attach attach = new Attach("1.2", null);
        attach.setAttachName("a.pdf");
        content.getAttaches().add(attach);
        // Attachment link with id 5, size 10 and no content type.
        content.getAttachLinksList().add(new AttachLink(5L, "b.zip", 10L, null, "http://files.example.org/b"));
        AttachCloud cloud = new AttachCloud();
        cloud.setName("c.doc");
        content.getAttachClouds().add(cloud);
        submit(dm, new MessageBodiesPrefetchCommand.StoreMailContent(mApp, content, LOGIN));

        MailMessageContent stored = select(dm, "10002");
        assertEquals("a.pdf", stored.getAttaches().get(0).getFullName());
        assertEquals("b.zip", stored.getAttachLinksList().get(0).getFullName());
        assertEquals("c.doc", stored.getAttachClouds().get(0).getFullName());
        // Attachment rows are tagged with the login given to the store command.
        assertEquals(LOGIN, MailContentProvider.getAttachDao(mApp).queryForAll().get(0).getAccountName());
        assertEquals(1, MailContentProvider.getAttachLinkDao(mApp).queryForAll().size());
        assertEquals(1, MailContentProvider.getCloudAttachmentsDao(mApp).queryForAll().size());
    }

    @Test
    public void aCachedMessageIsFoundUnderItsCurrentDayOnly() {
        MailboxCache cache = CommonDataManager.from(mApp).getCache();
        // The deprecated Date constructor takes years since 1900 and a zero-based month, so both
        // dates fall in the same month, two days apart.
        cache.putAll(Arrays.asList(message(1, INBOX, new Date(120, 0, 10, 15, 30))));
        // Putting row 1 again with a later date replaces its entry in the date index instead of
        // adding a second one.
        cache.putAll(Arrays.asList(message(1, INBOX, new Date(120, 0, 12, 9, 0))));
        // The one-day window of the old date finds nothing after the update.
        assertEquals(0, cache.getMailHeadersCache().query(new IndexQuery.Builder(CacheIndexField.ACCOUNT, LOGIN)
                .andBetween(CacheIndexField.DATE, new Date(120, 0, 10), new Date(120, 0, 11)).build()).size());
        // The window of the new date finds the message exactly once.
        assertEquals(1, cache.getMailHeadersCache().query(new IndexQuery.Builder(CacheIndexField.ACCOUNT, LOGIN)
                .andBetween(CacheIndexField.DATE, new Date(120, 0, 12), new Date(120, 0, 13)).build()).size());
    }

    @Test
    public void aQueryOfOnlyAnExcludedFolderGivesTheOtherFolders() {
        MailboxCache cache = CommonDataManager.from(mApp).getCache();
        cache.putAll(Arrays.asList(message(1, INBOX, null), message(2, MailStore.SPAM, null),
                message(3, MailStore.SENT, null)));
        // A builder with no account and a single andNot condition; the query still returns rows
        // from every other folder instead of nothing.
        List<MailMessage> found = cache.getMailHeadersCache().query(new IndexQuery.Builder()
                .andNot(CacheIndexField.FOLDER, MailStore.SPAM).build());
        assertEquals(2, found.size());
        for (MailMessage message : found) {
            assertTrue(message.getFolderId() != MailStore.SPAM);
        }
    }

    /**
     * Row id and server id are derived together: row 1 becomes id "10001", row 2 "10002".
     */
    private static MailMessage message(int rowId, long folder, Date date) {
        MailMessage message = new MailMessage();
        message.setGeneratedId(rowId);
        message.setId(String.valueOf(10000 + rowId));
        message.setAccountName(LOGIN);
        message.setFolderId(folder);
        message.setDate(date);
        return message;
    }

    private static void load(EntityManager.EntityLoader<Void, ?> loader) throws Exception {
        final boolean[] done = {false};
        // Each loader loads up to 60 items, enough for everything these tests put in a folder.
        loader.withCompleteListener(command -> done[0] = true).limit(60).load();
        // Blocks until the completion listener fires; the listener does not check the outcome.
        TestServer.await(() -> done[0]);
    }

    private static void submit(CommonDataManager dm, Command<?, ?> command) {
        final boolean[] done = {false};
        // The completed command is not inspected; callers read the result from the command they
        // passed in.
        dm.submitRequest(command, completed -> done[0] = true);
        TestServer.await(() -> done[0]);
    }

    private MailMessageContent select(CommonDataManager dm, String id) {
        // HTML content type, so the returned content carries the HTML body.
        SelectMailContent select = new SelectMailContent(mApp, new SelectMailContent.Params(id, LOGIN,
                SelectMailContent.ContentType.HTML));
        submit(dm, select);
        // The result is an AsyncDbHandler.CommonResponse whose item is the selected
        // MailMessageContent.
        return (MailMessageContent) ((AsyncDbHandler.CommonResponse<?, ?>) select.getResult()).getItem();
    }
}

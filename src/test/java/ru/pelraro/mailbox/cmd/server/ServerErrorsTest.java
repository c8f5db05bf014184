/*
 * Starts a fresh mail server for each test and drives the app's own commands and loaders against
 * it while the server misbehaves: wrong credentials, a local token that has been invalidated, a
 * session the server has dropped, an unknown folder, and a server that has stopped. Refresh
 * failures arrive through the AccessCallBackHolder, which records them as strings in mDenials.
 * Direct commands are checked by the CommandStatus subtype of their result. signIn must run before
 * refresh, because it sets mDataManager and waits until the mailbox profile has loaded.
 */
package ru.pelraro.mailbox.cmd.server;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.TestServer;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AuthAccess;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.MessagesManagerFactory;
import ru.pelraro.stubs.server.MailServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The failures of the mail server as the app meets them: a refresh of a folder through the data
 * manager tells its access callback, a sign-in with a wrong password is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerErrorsTest {

    /**
     * The only account the tests sign in with; its password on the server is "secret".
     */
    private static final String LOGIN = "user@example.org";

    /**
     * Holds entries such as "auth <login>" or "folder <id>" in arrival order; tests compare its
     * toString to the exact expected list.
     */
    private final List<String> mDenials = new ArrayList<>();
    private MailServerStub mServer;
    private Application mApp;
    private CommonDataManager mDataManager;

    @Before
    public void setUp() throws Exception {
        // A new server per test; tearDown stops it, and the network-error test stops it early.
        mServer = TestServer.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Records what the data manager reports to the screen that asked for the refresh.
     */
    private final AccessCallBackHolder mHolder = new AccessCallBackHolder(null, null) {
        @Override
        public void onAuthAccessDenied(MailboxProfile profile) {
            // Only the profile's login is recorded, so the assertion does not depend on the
            // profile's identity.
            mDenials.add("auth " + profile.getLogin());
        }

        @Override
        public void onCannotResolveFolder(long folderId) {
            mDenials.add("folder " + folderId);
        }
    };

    private Account signIn() {
        // Sign-in completes asynchronously; the profile check below waits for the data manager to
        // load it.
        Account account = TestServer.signIn(mServer, LOGIN, "secret");
        mDataManager = CommonDataManager.from(mApp);
        // Without this wait, refresh would start before the mailbox context has a profile.
        TestServer.await(() -> mDataManager.getMailboxContext().getProfile() != null);
        return account;
    }

    private Object refresh(long folderId) throws Exception {
        final Command<?, ?>[] done = new Command[1];
        try {
            // The refresh runs asynchronously. The completion listener or one of the holder
            // callbacks ends the wait below.
            new MessagesManagerFactory().create(mDataManager).refresh(folderId).withAccessCallBack(mHolder)
                    .withoutFolderResolveCheck(folderId).withCompleteListener(command -> done[0] = command).limit(20).load();
        } catch (AuthAccess.AuthAccessException e) {
            // A request of the app that found the token gone first has flagged the account: the check
            // refuses at once, and the screen's accessor hands that to the same callback.
            mHolder.onAuthAccessDenied(mDataManager.getAccount(e.getLogin()));
        }
        // Waits for whichever comes first: completion or a reported denial. Denials are not
        // guaranteed to complete the command.
        TestServer.await(() -> done[0] != null || !mDenials.isEmpty());
        // Null when the refresh ended only with a denial.
        return done[0];
    }

    private Object run(Command<?, ?> command) {
        final Command<?, ?>[] done = new Command[1];
        // The listener only signals completion; the result is read from the submitted command
        // itself.
        CommonDataManager.from(mApp).submitRequest(command, finished -> done[0] = finished);
        TestServer.await(() -> done[0] != null);
        return command.getResult();
    }

    @Test
    public void wrongPasswordIsRefused() {
        mServer.getStore().addAccount(LOGIN, "secret");

        // The same account is refused with a wrong password and accepted with the right one, so
        // the refusal comes from the password alone.
        assertTrue(run(new AuthTokenCommand(mApp, LOGIN, "wrong")) instanceof CommandStatus.ERROR_INVALID_LOGIN);
        assertTrue(run(new AuthTokenCommand(mApp, LOGIN, "secret")) instanceof CommandStatus.OK);
    }

    @Test
    public void refreshWithoutSessionAsksToSignIn() throws Exception {
        Account account = signIn();
        AccountManager manager = AccountManager.get(mApp);
        // Invalidates the token only in AccountManager; the server still knows it.
        manager.invalidateAuthToken(account.type, manager.peekAuthToken(account, BaseServerCommand.AUTH_TOKEN_TYPE));

        refresh(0);

        assertEquals("[auth " + LOGIN + "]", mDenials.toString());
    }

    @Test
    public void sessionTheServerDroppedIsForgottenAndAsksToSignIn() throws Exception {
        Account account = signIn();
        AccountManager manager = AccountManager.get(mApp);
        // Drops the session on the server only; the app still holds the token until the refresh
        // meets the refusal.
        mServer.getStore().logout(manager.peekAuthToken(account, BaseServerCommand.AUTH_TOKEN_TYPE));

        refresh(0);

        assertEquals("[auth " + LOGIN + "]", mDenials.toString());
        // The refused token is also cleared from AccountManager.
        assertNull(manager.peekAuthToken(account, BaseServerCommand.AUTH_TOKEN_TYPE));
    }

    @Test
    public void unknownFolderIsReportedToTheScreen() throws Exception {
        signIn();

        // Folder 4242 is not among the account's folders, so the holder gets onCannotResolveFolder
        // with that id.
        refresh(4242);

        assertEquals("[folder 4242]", mDenials.toString());
    }

    @Test
    public void unreachableServerIsANetworkError() {
        signIn();
        // Stopping after sign-in leaves a valid session, so the failure can only come from the
        // connection.
        mServer.stop();

        Object result = run(mDataManager.getMailboxContext().getTransport().createLoadFoldersCommand(mApp, mDataManager.getMailboxContext()));

        // The cast fails if the result is not CommandStatus.ERROR; the message shows the actual
        // result either way.
        assertTrue(String.valueOf(result), ((CommandStatus.ERROR<?>) result).getError() instanceof IOException);
    }
}

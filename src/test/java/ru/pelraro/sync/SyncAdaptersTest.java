/*
 * Runs the app's sync adapter services the way the system does, through the binder interface,
 * against a stub mail server. Each test starts the server and signs in, then calls sync. sync
 * checks that the service is declared for the sync adapter action and clears any static adapter
 * left from an earlier test's application. It then binds the service, starts a sync as the system
 * uid and blocks until onFinished is called. The prefetch tests first let the app request a sync
 * and read the extras recorded by the content resolver shadow. They hand those same extras to the
 * prefetcher, so the event type travels from the request to the adapter.
 */
package ru.pelraro.sync;

import android.accounts.Account;
import android.app.Application;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.pelraro.TestServer;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.contact.Contact;
import ru.pelraro.mailbox.content.impl.prefetch.PrefetcherStateListener;
import ru.pelraro.stubs.server.MailServerStub;
import ru.pelraro.stubs.server.MailStore;
import ru.pelraro.ui.MailboxActivity;
import ru.pelraro.util.push.gcm.MailMessagingService;
import ru.pelraro.util.scheduling.SchedulingTest;
import ru.pelraro.util.scheduling.UniversalNativeJobService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The sync adapters, run as the system's sync manager runs them: the address book fills
 * the contacts provider from the server and makes the contact shortcuts, and the prefetcher loads the body of a pushed mail.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncAdaptersTest {

    /**
     * JUnit makes a new instance per test, so this field always holds the current test's
     * application.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void manualSyncFillsContactsProviderFromServer() throws Exception {
        MailServerStub server = TestServer.start();
        MailStore.Account mailbox = server.getStore().addAccount("user@example.org", "secret");
        mailbox.contacts.add(new MailStore.Contact("ann@example.org", "Ann"));
        mailbox.contacts.add(new MailStore.Contact("bob@example.org", "Bob"));
        Account account = TestServer.signIn(server, "user@example.org", "secret");

        Bundle extras = new Bundle();
        // Marks the sync as manual in the extras the adapter receives.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        sync(AddressBookSyncService.class, Contact.AUTHORITY, account, extras);

        List<String> emails = new ArrayList<>();
        // Contacts are queried under a path per account, sorted by email so the list compares in a
        // fixed order.
        try (Cursor cursor = mApp.getContentResolver().query(Contact.CONTENT_URI.buildUpon().appendPath("account")
                .appendPath(account.name).build(), new String[]{"email"}, null, null, "email")) {
            while (cursor.moveToNext()) {
                emails.add(cursor.getString(0));
            }
        }
        assertEquals(Arrays.asList("ann@example.org", "bob@example.org"), emails);
        // then the launcher holds a write-to shortcut per contact
        List<String> shortcuts = new ArrayList<>();
        for (ShortcutInfo shortcut : mApp.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            shortcuts.add(shortcut.getId());
        }
        // Shortcut ids are the fixed write shortcut plus one per contact, made from a prefix and
        // the contact's email; containsAll allows other shortcuts as well.
        assertTrue(shortcuts.toString(), shortcuts.containsAll(Arrays.asList("write_message_id",
                "write_to_contact_id_ann@example.org", "write_to_contact_id_bob@example.org")));
    }

    @Test
    public void pushPrefetchLoadsMailBody() throws Exception {
        MailServerStub server = TestServer.start();
        Account account = TestServer.signIn(server, "user@example.org", "secret");
        MailStore.Message mail = server.getStore().deliver("Bob", "bob@example.org", "user@example.org", "Lunch", "<p>At noon?</p>");
        // A push intent as the messaging service receives it: the profile is the signed-in
        // account, and the message id points at the delivered mail.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("type", "new_mail")
                .putExtra("profile_id", account.name).putExtra("message_id", mail.id).putExtra("folder_id", "0");
        // startCommand hands the intent to the created service as a started command.
        Robolectric.buildService(MailMessagingService.class, push).create().startCommand(0, 1);
        // The push's sync job stores the mail's header; the push asked the prefetcher for its body.
        TestServer.await(() -> SchedulingTest.pendingOf(UniversalNativeJobService.class) != null);
        UniversalNativeJobService job = SchedulingTest.run(UniversalNativeJobService.class,
                SchedulingTest.pendingOf(UniversalNativeJobService.class));
        TestServer.await(() -> org.robolectric.Shadows.shadowOf(job).getIsJobFinished());
        // The shadow's status holds the extras of the last sync requested for this account and
        // authority; the event type shows that the push asked for it.
        Bundle extras = ShadowContentResolver.getStatus(account, MailContentProvider.AUTHORITY).syncExtras;
        assertEquals(PrefetcherStateListener.PrefetcherEvent.PUSH.getValue(), extras.getInt("EXTRA_EVENT_TYPE_KEY"));

        // The extras are passed on unchanged, so the prefetcher sees the push event.
        sync(PrefetcherSyncService.class, MailContentProvider.AUTHORITY, account, extras);
        TestServer.await(() -> hasBody(mail.id));
    }

    /**
     * With threads on (the default), the check for new mail the thread list's refresh asked for
     * prefetches the body of the listed thread's newest mail, which has no stored row of its own.
     */
    @Test
    public void checkNewPrefetchLoadsBodiesOfListedThreads() throws Exception {
        MailServerStub server = TestServer.start();
        Account account = TestServer.signIn(server, "user@example.org", "secret");
        MailStore.Message first = server.getStore().deliver("Ann", "ann@example.org", account.name, "Plans", "<p>1</p>");
        MailStore.Message reply = server.getStore().deliver("Ann", "ann@example.org", account.name, "Re: Plans", "<p>2</p>");
        // The reply joins the first mail's thread, so the list shows one thread whose newest mail
        // is the reply.
        reply.threadId = first.threadId;
        Robolectric.buildActivity(MailboxActivity.class).setup().visible();
        // Opening the mailbox leads to a prefetch request; polling until the recorded event type
        // is CHECK_NEW skips any earlier request that carried other extras.
        TestServer.await(() -> {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, MailContentProvider.AUTHORITY);
            return status != null && status.syncExtras != null && status.syncExtras.getInt("EXTRA_EVENT_TYPE_KEY")
                    == PrefetcherStateListener.PrefetcherEvent.CHECK_NEW.getValue();
        });
        Bundle extras = ShadowContentResolver.getStatus(account, MailContentProvider.AUTHORITY).syncExtras;

        sync(PrefetcherSyncService.class, MailContentProvider.AUTHORITY, account, extras);
        TestServer.await(() -> {
            try {
                // Success means the reply's id has a row in the mails-content table.
                return MailContentProvider.getMailsContentDao(mApp).queryBuilder().where().eq("_id", reply.id).countOf() == 1;
            } catch (java.sql.SQLException e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * True only when a row with this id exists and is flagged as having content; a row holding
     * just the header counts as false.
     */
    private boolean hasBody(String id) {
        try {
            return MailContentProvider.getMailsDao(mApp).queryBuilder().where().eq("_id", id)
                    .and().eq(MailMessage.COL_NAME_HAS_CONTENT, true).countOf() == 1;
        } catch (java.sql.SQLException e) {
            // A database error fails the test instead of reading as no body.
            throw new AssertionError(e);
        }
    }

    /**
     * The sync manager's part: it binds the service the manifest names for sync adapters and, as
     * the system, starts a sync, then waits for it to finish.
     */
    public static void sync(Class<? extends Service> serviceClass, String authority, Account account, Bundle extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Collects the services the manifest declares for the sync adapter action.
        List<String> services = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(
                new Intent("android.content.SyncAdapter").setPackage(app.getPackageName()), 0)) {
            services.add(info.serviceInfo.name);
        }
        // A service not declared here would never be bound by the system, so the test fails early.
        assertTrue(services.contains(serviceClass.getName()));
        // Each test's app is a new process: an adapter a service kept for an earlier test's app goes.
        for (Field field : serviceClass.getDeclaredFields()) {
            // Only static fields whose type is a sync adapter are cleared.
            if (Modifier.isStatic(field.getModifiers()) && AbstractThreadedSyncAdapter.class.isAssignableFrom(field.getType())) {
                // Lets non-public fields be written through reflection.
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        Service service = Robolectric.buildService(serviceClass).create().get();
        final AtomicBoolean finished = new AtomicBoolean();
        // The binder call is made with the system uid as the caller.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // The binder returned by onBind is wrapped as an ISyncAdapter and started with a sync
        // context whose onFinished sets the flag.
        ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter"))).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.set(true);
            }
        }, authority, account, extras);
        // Blocks until the adapter reports the sync finished, so callers can check its results
        // right after.
        TestServer.await(finished::get);
    }
}

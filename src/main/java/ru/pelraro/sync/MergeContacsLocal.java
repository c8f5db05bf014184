/*
 * Merges a supplied contact list for one account into a local contacts provider. It queries the
 * account's stored rows, updates contacts whose email already exists and inserts the rest,
 * rebuilds every contact's phones, then deletes stored rows whose email is absent from the list.
 * Operations are sent to the provider in batches. When done, it posts a main-thread task that
 * invalidates the current profile's contacts resource, and the contact set is cleared at the end.
 */
package ru.pelraro.sync;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.contact.Contact;
import ru.pelraro.mailbox.content.contact.Phone;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MergeContacsLocal")
public class MergeContacsLocal {
    private static final Log log = Log.getLog(MergeContacsLocal.class);

    private Context context;
    private final String account;
    /**
     * Copied into a HashSet, so duplicates under Contact's equals collapse into one entry.
     */
    private final Set<Contact> contacts;

    /**
     * Pending operations are flushed when the list grows beyond this size, that is, once 51 have
     * accumulated.
     */
    private final int batchSize = 50;

    public MergeContacsLocal(Context context, String account, List<Contact> contacts) {
        this.context = context;
        this.account = account;
        this.contacts = new HashSet<>(contacts);
    }

    public void saveContacts() {
        log.d("saveContacts() start");
        Cursor cursor = null;

        try {
            // Restricts the query to this account's rows and fetches only _id (column 0) and
            // email; deleteMissingContacts reads the id by that position.
            Uri uriContactUriByAccount = Contact.CONTENT_URI.buildUpon().appendPath("account").appendPath(account).build();
            cursor = context.getContentResolver().query(
                    uriContactUriByAccount,
                    new String[]{"_id", "email"},
                    null, null, null
            );

            mergeContacts(cursor);

        } catch (Exception e) {
            log.e("mergeContacts Exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        contacts.clear();
        log.d("saveContacts() end");
    }

    private Set<String> collectEmails() {
        Set<String> emails = new HashSet<>();
        for (Contact contact : contacts) {
            emails.add(contact.getEmail());
        }

        return emails;
    }

    private void mergeContacts(Cursor cursor) {
        log.d("merge start");

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The cursor is read here first, then rewound and walked again in deleteMissingContacts.
        Set<String> emailsDb = readEmails(cursor);

        for (Contact contact : contacts) {
            if (emailsDb.contains(contact.getEmail())) {
                // An existing contact gets an update plus a delete of all its phones, so the phone
                // inserts added later rebuild its phone list from scratch.
                ops.add(buildUpdateOperation(contact));
                ops.add(buildPhoneDeleteOperation(contact));
                applyIfFull(ops);
            } else {
                ops.add(buildInsertOperation(contact));
            }
            applyIfFull(ops);
        }

        // clear buffer memory
        emailsDb.clear();

        // apply add & update contact operations immediately
        applyOperations(ops);

        // add contact phones operations
        addPhoneOperations(ops);
        log.d("merge add/update ops end");

        // add contact delete operations
        deleteMissingContacts(cursor, ops);

        // apply remaining phone and delete contact operations
        applyOperations(ops);

        log.d("merge end");

        // The invalidation runs later on the main thread; the task keeps only the application
        // context, not the caller's.
        new Handler(Looper.getMainLooper()).post(new NotifyDataSetInvalidatedEvent(context));
    }

    /**
     * Invalidates the contacts URI under the active profile's login, and does nothing when there
     * is no mailbox context or no profile.
     */
    private static class NotifyDataSetInvalidatedEvent implements Runnable {

        private final Context mContext;

        private NotifyDataSetInvalidatedEvent(Context context) {
            mContext = context.getApplicationContext();
        }

        @Override
        public void run() {
            CommonDataManager dataManager = CommonDataManager.from(mContext);
            final MailboxContext mailboxContext = dataManager.getMailboxContext();
            if (mailboxContext != null) {
                MailboxProfile profile = mailboxContext.getProfile();
                if (profile != null) {
                    Uri uri = MailboxProfile.getContentUri(profile.getLogin()).buildUpon().appendPath("contacts").build();
                    dataManager.notifyResourceInvalidated(uri);
                }
            }
        }
    }

    /**
     * Adds one insert per phone of every contact, addressed by account and the owning contact's
     * email rather than by row id.
     */
    private void addPhoneOperations(ArrayList<ContentProviderOperation> ops) {
        for (Contact contact : contacts) {
            List<Phone> phones = contact.getPhones();
            for (Phone phone : phones) {
                ops.add(buildPhoneInsertOperation(phone));
                applyIfFull(ops);
            }
        }
    }

    private void deleteMissingContacts(Cursor cursor, ArrayList<ContentProviderOperation> ops) {
        // Example: with stored emails a, b, c and incoming a, d, the merge updates a, inserts d,
        // and here deletes b and c by their _id.
        final Set<String> updEmails = collectEmails();

        // Rewinds the cursor that readEmails already walked to its end.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            String email = cursor.getString(cursor.getColumnIndex("email"));
            if (!updEmails.contains(email)) {
                ops.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(Contact.CONTENT_URI, cursor.getLong(0))).build());
                applyIfFull(ops);
            }
            cursor.moveToNext();
        }
        log.d("merge delete ops end");
    }

    private void applyIfFull(ArrayList<ContentProviderOperation> ops) {
        if (ops.size() > batchSize) {
            applyOperations(ops);
        }
    }

    /**
     * Sends all pending operations as one provider batch. Errors are only printed, and the list is
     * cleared in finally either way, so operations in a failed batch are not resent.
     */
    private void applyOperations(ArrayList<ContentProviderOperation> ops) {
        if (ops.size() == 0) {
            return;
        }

        try {
            context.getContentResolver().applyBatch("com.my.mailbox.contacts", ops);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } finally {
            ops.clear();
        }
    }

    private Set<String> readEmails(Cursor cursor) {
        Set<String> result = new HashSet<>();
        // A null cursor gives an empty set, which turns every incoming contact into an insert.
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String email = cursor.getString(cursor.getColumnIndex("email"));
                result.add(email);
                cursor.moveToNext();
            }
        }
        return result;
    }

    private ContentProviderOperation buildUpdateOperation(Contact contact) {
        Uri uriContactUriByAccount = Contact.CONTENT_URI.buildUpon().appendPath("account").appendPath(account).build();
        // Scoped to the account URI and matched by email, it rewrites the same columns the insert
        // sets.
        return ContentProviderOperation.newUpdate(uriContactUriByAccount)
                .withSelection("email = ?", new String[] {contact.getEmail()})
                .withValue("account", account)
                .withValue("email", contact.getEmail())
                .withValue("display_name", contact.getDisplayName())
                .withValue("name", contact.getName())
                .withValue("lastname", contact.getLastName())
                .withValue("priority", contact.getPriority())
                .withValue("email_words", contact.getEmailWords())
                .withValue("name_words", contact.getNameWords()).build();
    }

    private ContentProviderOperation buildInsertOperation(Contact contact) {
        return ContentProviderOperation.newInsert(Contact.CONTENT_URI)
                .withValue("account", account)
                .withValue("email", contact.getEmail())
                .withValue("display_name", contact.getDisplayName())
                .withValue("name", contact.getName())
                .withValue("lastname", contact.getLastName())
                .withValue("priority", contact.getPriority())
                .withValue("email_words", contact.getEmailWords())
                .withValue("name_words", contact.getNameWords()).build();
    }

    private ContentProviderOperation buildPhoneInsertOperation(Phone phone) {
        // Phone rows are addressed by the account and the owning contact's email in the path.
        Uri uriContactUriByAccount = Contact.CONTENT_URI.buildUpon().appendPath("contact_phones").appendPath(account).appendPath(phone.getContact().getEmail()).build();
        return ContentProviderOperation.newInsert(uriContactUriByAccount)
                .withValue("type", phone.getType())
                .withValue("phone_number", phone.getPhoneNumber()).build();
    }

    private ContentProviderOperation buildPhoneDeleteOperation(Contact contact) {
        Uri uriContactUriByAccount = Contact.CONTENT_URI.buildUpon().appendPath("contact_phones").appendPath(account).appendPath(contact.getEmail()).build();
        // Deletes every phone row stored for this contact's email under the account.
        return ContentProviderOperation.newDelete(uriContactUriByAccount).build();
    }
}

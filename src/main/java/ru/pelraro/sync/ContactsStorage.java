/*
 * Keeps one account's contacts in the device's contacts provider. Every change goes through
 * asSyncAdapter URIs, which mark the caller as the sync adapter and name the account, so the
 * provider treats the writes as this account's sync. saveContacts reads the account's raw contacts
 * into a map from source id to raw id. It then builds one batch that deletes and re-inserts each
 * incoming record and deletes whatever is left over. setSyncEnabled and removeAccount switch
 * syncing and the account's settings row, and removeContacts drops every raw contact of the
 * account.
 */
package ru.pelraro.sync;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The app's contacts in the device's contacts provider, one raw contact per contact of an account
 * (account type "com.my.mail"), found again by the app's id kept as the raw contact's source id.
 */
@LogConfig(logLevel = Level.D, logTag = "ContactsStorage")
final class ContactsStorage {
    private static final Log LOG = Log.getLog(ContactsStorage.class);
    /**
     * Every query, insert and delete here filters on, or writes, this type next to the account
     * name.
     */
    private static final String ACCOUNT_TYPE = "com.my.mail";

    private ContactsStorage() {
    }

    /**
     * Acquires a client and releases it at once; a null client means the contacts provider could
     * not be reached.
     */
    static boolean isAvailable(Context context) {
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY);
        if (client == null) {
            return false;
        }
        client.release();
        return true;
    }

    /**
     * With CALLER_IS_SYNCADAPTER set to true, deletes remove rows outright rather than only
     * marking them deleted for a later sync.
     */
    private static Uri asSyncAdapter(Uri uri, String accountName) {
        return uri.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, ACCOUNT_TYPE)
                .build();
    }

    /**
     * Two placeholders: bind the account name first, then the account type.
     */
    private static String accountSelection() {
        return ContactsContract.RawContacts.ACCOUNT_NAME + " = ? AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?";
    }

    static void removeContacts(Context context, Account account) {
        // Deletes every raw contact of the account; the count of deleted rows is not used.
        context.getContentResolver().delete(asSyncAdapter(ContactsContract.RawContacts.CONTENT_URI, account.name),
                accountSelection(), new String[]{account.name, ACCOUNT_TYPE});
    }

    /**
     * Forgets the account's contact settings and stops syncing it.
     */
    static void removeAccount(Context context, Account account) {
        context.getContentResolver().delete(asSyncAdapter(ContactsContract.Settings.CONTENT_URI, account.name),
                ContactsContract.Settings.ACCOUNT_NAME + " = ? AND " + ContactsContract.Settings.ACCOUNT_TYPE + " = ?",
                new String[]{account.name, ACCOUNT_TYPE});
        // Only automatic syncing is turned off; the syncable state set by setSyncEnabled stays as
        // it was.
        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, false);
    }

    /**
     * Makes the account's contacts visible and synced automatically, or stops the syncing.
     */
    static void setSyncEnabled(Context context, Account account, boolean enabled) {
        // The syncable state (1 or 0) and automatic syncing are set together, so both follow the
        // flag.
        ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, enabled ? 1 : 0);
        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, enabled);
        // Only enabling writes a Settings row; disabling leaves any existing row, which
        // removeAccount deletes.
        if (enabled) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Settings.ACCOUNT_NAME, account.name);
            values.put(ContactsContract.Settings.ACCOUNT_TYPE, ACCOUNT_TYPE);
            // A value of 1 shows those of the account's contacts that belong to no group.
            values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, 1);
            context.getContentResolver().insert(asSyncAdapter(ContactsContract.Settings.CONTENT_URI, account.name), values);
        }
    }

    /**
     * Writes the records as the account's contacts: new ones are added, known ones rewritten and
     * the ones no longer in the list removed. The marker is kept in each raw contact's SYNC2.
     */
    static void saveContacts(Context context, String accountName, List<ContactRecord> records, long marker) {
        ContentResolver resolver = context.getContentResolver();
        // Maps each source id (the app's cached id as text) to its raw contact id, for the
        // account's rows.
        Map<String, Long> existing = new HashMap<>();
        // The query uses the plain URI, not the sync-adapter one, and reads only _ID and
        // SOURCE_ID. A null cursor leaves the map empty, so every record is inserted and nothing
        // is deleted.
        Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts._ID, ContactsContract.RawContacts.SOURCE_ID},
                accountSelection(), new String[]{accountName, ACCOUNT_TYPE}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Column 1 is SOURCE_ID and column 0 is _ID, following the order of the
                    // projection.
                    existing.put(cursor.getString(1), cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (ContactRecord record : records) {
            // remove is used rather than get, so after the loop the map holds only rows that
            // matched no record. For example, stored ids 1, 2, 3 with records 2 and 4: record 2 is
            // replaced, 4 is inserted, and 1 and 3 are deleted.
            Long rawId = existing.remove(String.valueOf(record.getCachedId()));
            if (rawId != null) {
                // A known record is replaced: its old raw contact is deleted and a fresh one
                // inserted, so it gets a new raw id.
                operations.add(ContentProviderOperation.newDelete(asSyncAdapter(ContactsContract.RawContacts.CONTENT_URI, accountName))
                        .withSelection(ContactsContract.RawContacts._ID + " = ?", new String[]{String.valueOf(rawId)}).build());
            }
            addInsert(operations, accountName, record, marker);
        }
        // Raw contacts whose source id matched no incoming record.
        for (Long staleId : existing.values()) {
            operations.add(ContentProviderOperation.newDelete(asSyncAdapter(ContactsContract.RawContacts.CONTENT_URI, accountName))
                    .withSelection(ContactsContract.RawContacts._ID + " = ?", new String[]{String.valueOf(staleId)}).build());
        }
        try {
            // All operations go in one batch. A RemoteException or OperationApplicationException
            // is only logged, and the method returns normally.
            resolver.applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (RemoteException | OperationApplicationException e) {
            LOG.e("Cannot save contacts of " + accountName, e);
        }
    }

    private static void addInsert(ArrayList<ContentProviderOperation> operations, String accountName, ContactRecord record, long marker) {
        // The index the raw contact insert will have in the batch. The data rows refer to it by
        // back reference, so they attach to whatever raw id the provider assigns.
        int back = operations.size();
        // The source id is the cached id as text, the key saveContacts matches on next time. SYNC1
        // holds the avatar URI and SYNC2 the marker, so marker 7 is stored as "7".
        operations.add(ContentProviderOperation.newInsert(asSyncAdapter(ContactsContract.RawContacts.CONTENT_URI, accountName))
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, ACCOUNT_TYPE)
                .withValue(ContactsContract.RawContacts.SOURCE_ID, String.valueOf(record.getCachedId()))
                .withValue(ContactsContract.RawContacts.SYNC1, record.getAvatarUri())
                .withValue(ContactsContract.RawContacts.SYNC2, String.valueOf(marker))
                .build());
        Uri dataUri = asSyncAdapter(ContactsContract.Data.CONTENT_URI, accountName);
        operations.add(ContentProviderOperation.newInsert(dataUri)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, record.getName())
                .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, record.getLastName())
                .build());
        // A Nickname row is written only when a nick is set, while the name and e-mail rows are
        // always written, even with null values.
        if (record.getNick() != null) {
            operations.add(ContentProviderOperation.newInsert(dataUri)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Nickname.NAME, record.getNick())
                    .build());
        }
        operations.add(ContentProviderOperation.newInsert(dataUri)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, record.getEmail())
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER)
                .build());
        // One Phone row per entry; getPhones() must not be null, or the loop throws a
        // NullPointerException.
        for (ContactRecord.PhoneRecord phone : record.getPhones()) {
            operations.add(ContentProviderOperation.newInsert(dataUri)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getNumber())
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phone.getType())
                    .build());
        }
    }
}

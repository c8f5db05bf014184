/*
 * Runs on the DATABASE executor and reads contacts through the content resolver. One query covers
 * the contact table, ordered by priority and then display name. When phones are asked for, one
 * more query runs per contact, on a path built from its account and email. Every cursor is closed
 * in a finally block, even when reading throws.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.contact.Contact;
import ru.pelraro.mailbox.content.contact.Phone;

/**
 * Reads the stored address books of all accounts, most used addresses first; with phones, each
 * contact gets at most the given number of its phone numbers. The result is the contact list.
 */
public class FetchAddressBookCommand extends Command<FetchAddressBookCommand.Params, List<Contact>> {

    private final Context mContext;

    public FetchAddressBookCommand(Context context, Params params) {
        super(params);
        // Keeps the application context when there is one, so a queued command does not hold a
        // shorter-lived context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("DATABASE");
    }

    @Override
    protected List<Contact> onExecute(CommandContext context) {
        List<Contact> contacts = new ArrayList<>();
        // The index reads below depend on this column order: 0 id, 1 email, 2 name, 3 lastname, 4
        // display_name, 5 priority, 6 account.
        Cursor cursor = mContext.getContentResolver().query(Contact.CONTENT_URI,
                new String[]{BaseColumns._ID, "email", "name", "lastname", "display_name", "priority", "account"},
                null, null, "priority DESC, display_name ASC");
        // A null cursor gives an empty list rather than an error.
        if (cursor == null) {
            return contacts;
        }
        try {
            while (cursor.moveToNext()) {
                Contact contact = new Contact(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getInt(5), cursor.getString(6));
                contact.setId(cursor.getLong(0));
                // Phone lookups run inside this loop, so N contacts cost N extra queries while the
                // contact cursor stays open.
                if (getParams().isWithPhones()) {
                    readPhones(contact);
                }
                contacts.add(contact);
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }

    private void readPhones(Contact contact) {
        // The phone URI is the contact URI followed by the phone table name, the account and the
        // email as path segments; appendPath encodes each segment.
        Uri uri = Contact.CONTENT_URI.buildUpon().appendPath(Phone.TABLE_NAME)
                .appendPath(contact.getAccount()).appendPath(contact.getEmail()).build();
        Cursor cursor = mContext.getContentResolver().query(uri, new String[]{"type", "phone_number"}, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            // The size check follows moveToNext, so with maxPhones 2 and five rows, three rows are
            // moved to and two are added; with maxPhones 0 or less, no phone is added.
            while (cursor.moveToNext() && contact.getPhones().size() < getParams().getMaxPhones()) {
                contact.getPhones().add(new Phone(contact, cursor.getInt(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
    }

    public static class Params {
        /**
         * Read only when mWithPhones is true.
         */
        private final int mMaxPhones;
        private final boolean mWithPhones;

        public Params(int maxPhones, boolean withPhones) {
            mMaxPhones = maxPhones;
            mWithPhones = withPhones;
        }

        public int getMaxPhones() {
            return mMaxPhones;
        }

        public boolean isWithPhones() {
            return mWithPhones;
        }
    }
}

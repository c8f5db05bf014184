package ru.pelraro.mailbox.content.contact;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.List;

/**
 * Keeps the address books of all accounts, as the contacts sync stores them, for the address
 * picker and the recipient suggestions. Content URIs (under Contact.CONTENT_URI):
 * "" all entries, "/#" one entry, "/account/*" the entries of one account,
 * "/contact_phones/*&#47;*" the phones of one account's address.
 */
public class ContactsProvider extends ContentProvider {

    private static final String DB_NAME = "contacts_db";
    private static final int DB_VERSION = 1;
    private static final String COL_ACCOUNT = "account";
    private static final String COL_EMAIL = "email";

    private static final int CONTACTS = 1;
    private static final int CONTACT_ID = 2;
    private static final int ACCOUNT_CONTACTS = 3;
    private static final int CONTACT_PHONES = 4;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(Contact.AUTHORITY, Contact.TABLE_NAME, CONTACTS);
        sUriMatcher.addURI(Contact.AUTHORITY, Contact.TABLE_NAME + "/#", CONTACT_ID);
        sUriMatcher.addURI(Contact.AUTHORITY, Contact.TABLE_NAME + "/account/*", ACCOUNT_CONTACTS);
        sUriMatcher.addURI(Contact.AUTHORITY, Contact.TABLE_NAME + "/" + Phone.TABLE_NAME + "/*/*", CONTACT_PHONES);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new ContactsDatabase(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case CONTACT_ID:
                return "vnd.android.cursor.item/vnd.com.my.mailbox.contacts.contacts";
            case CONTACTS:
            case ACCOUNT_CONTACTS:
                return "vnd.android.cursor.dir/vnd.com.my.mailbox.contacts.contacts";
            case CONTACT_PHONES:
                return "vnd.android.cursor.dir/vnd.com.my.mailbox.contacts.contact_phones";
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor;
        switch (sUriMatcher.match(uri)) {
            case CONTACTS:
                cursor = db.query(Contact.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case CONTACT_ID:
                cursor = db.query(Contact.TABLE_NAME, projection, BaseColumns._ID + " = ?",
                        new String[]{String.valueOf(ContentUris.parseId(uri))}, null, null, sortOrder);
                break;
            case ACCOUNT_CONTACTS:
                cursor = db.query(Contact.TABLE_NAME, projection, and(COL_ACCOUNT + " = ?", selection),
                        prepend(uri.getLastPathSegment(), selectionArgs), null, null, sortOrder);
                break;
            case CONTACT_PHONES:
                List<String> segments = uri.getPathSegments();
                cursor = db.query(Phone.TABLE_NAME, projection, COL_ACCOUNT + " = ? AND " + COL_EMAIL + " = ?",
                        new String[]{segments.get(2), segments.get(3)}, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), Contact.CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Uri result;
        switch (sUriMatcher.match(uri)) {
            case CONTACTS:
                result = ContentUris.withAppendedId(Contact.CONTENT_URI, db.insert(Contact.TABLE_NAME, null, values));
                break;
            case CONTACT_PHONES:
                List<String> segments = uri.getPathSegments();
                ContentValues phone = new ContentValues(values);
                phone.put(COL_ACCOUNT, segments.get(2));
                phone.put(COL_EMAIL, segments.get(3));
                result = ContentUris.withAppendedId(uri, db.insert(Phone.TABLE_NAME, null, phone));
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        notifyChange();
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case CONTACTS:
                count = db.update(Contact.TABLE_NAME, values, selection, selectionArgs);
                break;
            case ACCOUNT_CONTACTS:
                count = db.update(Contact.TABLE_NAME, values, and(COL_ACCOUNT + " = ?", selection),
                        prepend(uri.getLastPathSegment(), selectionArgs));
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case CONTACT_ID:
                String[] id = {String.valueOf(ContentUris.parseId(uri))};
                Cursor owner = db.query(Contact.TABLE_NAME, new String[]{COL_ACCOUNT, COL_EMAIL}, BaseColumns._ID + " = ?",
                        id, null, null, null);
                try {
                    if (owner.moveToFirst()) {
                        db.delete(Phone.TABLE_NAME, COL_ACCOUNT + " = ? AND " + COL_EMAIL + " = ?",
                                new String[]{owner.getString(0), owner.getString(1)});
                    }
                } finally {
                    owner.close();
                }
                count = db.delete(Contact.TABLE_NAME, BaseColumns._ID + " = ?", id);
                break;
            case ACCOUNT_CONTACTS:
                db.delete(Phone.TABLE_NAME, COL_ACCOUNT + " = ? AND " + COL_EMAIL + " IN (SELECT " + COL_EMAIL
                        + " FROM " + Contact.TABLE_NAME + " WHERE " + and(COL_ACCOUNT + " = ?", selection) + ")",
                        prepend(uri.getLastPathSegment(), prepend(uri.getLastPathSegment(), selectionArgs)));
                count = db.delete(Contact.TABLE_NAME, and(COL_ACCOUNT + " = ?", selection),
                        prepend(uri.getLastPathSegment(), selectionArgs));
                break;
            case CONTACT_PHONES:
                List<String> segments = uri.getPathSegments();
                count = db.delete(Phone.TABLE_NAME, COL_ACCOUNT + " = ? AND " + COL_EMAIL + " = ?",
                        new String[]{segments.get(2), segments.get(3)});
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        notifyChange();
        return count;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(Contact.CONTENT_URI, null);
    }

    private static String and(String condition, String selection) {
        return TextUtils.isEmpty(selection) ? condition : condition + " AND (" + selection + ")";
    }

    private static String[] prepend(String value, String[] args) {
        String[] result = new String[(args == null ? 0 : args.length) + 1];
        result[0] = value;
        if (args != null) {
            System.arraycopy(args, 0, result, 1, args.length);
        }
        return result;
    }

    private static class ContactsDatabase extends SQLiteOpenHelper {

        ContactsDatabase(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + Contact.TABLE_NAME + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_ACCOUNT + " TEXT NOT NULL, " + COL_EMAIL + " TEXT NOT NULL, display_name TEXT, name TEXT, "
                    + "lastname TEXT, priority INTEGER DEFAULT 0, email_words TEXT, name_words TEXT, "
                    + "UNIQUE (" + COL_ACCOUNT + ", " + COL_EMAIL + "))");
            db.execSQL("CREATE TABLE " + Phone.TABLE_NAME + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_ACCOUNT + " TEXT NOT NULL, " + COL_EMAIL + " TEXT NOT NULL, type INTEGER, phone_number TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + Phone.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + Contact.TABLE_NAME);
            onCreate(db);
        }
    }
}

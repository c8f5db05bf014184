/*
 * Checks the mailbox database schema and its migrations on SQLite databases built by the test.
 * freshInstallCreatesEveryTableAt164 opens the provider's helper and checks the version and one
 * table per entity. The upgrade tests first build the current schema with SqliteHelper, then use
 * createAt146 to take it back to version 146 by removing what later steps add and recreating what
 * they drop. They fill rows and reopen the database with SqliteHelper, so the helper upgrades it
 * to 164. The single-step tests create only the tables and columns one migration step reads, run
 * that step directly and check its effect.
 */
package ru.pelraro.mailbox.content.migration;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Base64;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.content.Filter;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.OrmContentProvider;
import ru.pelraro.mailbox.content.SendMessagePersistParamsImpl;
import ru.pelraro.mailbox.content.SqliteHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The mailbox database: a fresh install, the upgrade from 146 along the migration steps, the
 * clean-up that runs before it.
 */
@RunWith(RobolectricTestRunner.class)
public class MailboxDatabaseTest {

    /**
     * Login used for rows and AccountManager accounts throughout.
     */
    private static final String LOGIN = "user@example.org";

    /**
     * What the steps 146 to 164 add, by table: the columns, then the tables (meta_threads 160-161,
     * mails_money_attachments 157-158, ads_mail_category 153-154, recent_search 148-149).
     */
    private static final String[][] COLUMNS_SINCE_146 = {
            {"folder", "move_time", "mark_time", "server_last_modified", "server_last_message_id", "system", "metathread"},
            {"ads_mediation", "highlight_ad_label", "image_url", "bid", "cta_btn_bg_color", "ad_mark_text_color",
                    "subject_text_color", "snippet_text_color", "frame_thickness_size", "avatar_border_color",
                    "ad_mark_text_color_google", "ad_mark_bg_color_google"},
            {"send_message_persist_parameters", "transaction_category", "linked_html_body_plain", "linked_from_short",
                    "linked_html_body", "linked_cc", "linked_bcc", "linked_attach_meta", "linked_date", "linked_from",
                    "html_body_factory", "linked_to", "linked_subj"},
            {"accounts", "mail_check_disabled"}, {"mail_message_content", "smart_reply"},
            {"notification", "transaction_category"}, {"mails_attachments", "path_to_prefetch"},
            {"mais_attachlinks", "path_to_prefetch"}, {"mails_cloud_attachments", "path_to_prefetch"},
            {"mails_cloud_stock_attachments", "path_to_prefetch"}};
    private static final String[] TABLES_SINCE_146 = {"meta_threads", "mails_money_attachments", "ads_mail_category",
            "recent_search"};

    /**
     * The tables the steps drop: the IMAP provider tables (158-159, with the columns it reads) and
     * sessions (149-150; its indexes come from From149To150 itself).
     */
    private static final String[] TABLES_DROPPED_SINCE_146 = {
            "CREATE TABLE imap_provider_info (id INTEGER PRIMARY KEY)",
            "CREATE TABLE imap_server_info (service_info_id BIGINT, host_name VARCHAR, port INTEGER, using_ssl SMALLINT,"
                    + " using_starttls SMALLINT, auth_mechanism VARCHAR, protocol VARCHAR)",
            "CREATE TABLE imap_folders_names (service_info_id BIGINT, folder_id BIGINT, folder_name_in_service VARCHAR)",
            "CREATE TABLE imap_domains_match_info (pattern VARCHAR, service_info_id BIGINT)",
            "CREATE TABLE sessions (id INTEGER PRIMARY KEY)"};

    /**
     * The Robolectric application, shared by the DAOs, AccountManager and the migration steps.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void freshInstallCreatesEveryTableAt164() throws Exception {
        // Opening through the provider's helper creates the schema exactly as a new install does.
        OrmLiteSqliteOpenHelper helper = OrmContentProvider.getDataBaseHelper(mApp, MailContentProvider.AUTHORITY);
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(164, db.getVersion());
        // Each of the 33 entities must map to exactly one table in sqlite_master.
        assertEquals(33, SqliteHelper.getEntities().size());
        for (Class<?> entity : SqliteHelper.getEntities()) {
            String table = helper.getDao(entity).getTableName();
            assertEquals(table, 1, DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = 'table' AND name = ?",
                    new String[]{table}));
        }
    }

    @Test
    public void upgradeFrom146KeepsTheRows() throws Exception {
        SQLiteDatabase db = createAt146("upgrade");
        // The version 146 row layout: account "_id" is the login and the folder's "_id" is the
        // server folder id.
        insert(db, "accounts", "_id", LOGIN, "type", "DEFAULT", "order_number", 0, "transport_type", "HTTP");
        insert(db, "folder", "id", 1, "_id", 0, "account", LOGIN, "name", "Inbox", "msg_count", 2);
        insert(db, "mail_message", "id", 1, "_id", "10001", "account", LOGIN, "mFolder", 0, "theme", "First",
                "mail_thread_id", "10001", "transaction_category", "NO_CATEGORIES");
        insert(db, "mail_message", "id", 2, "_id", "10002", "account", LOGIN, "mFolder", 0, "theme", "Second",
                "mail_thread_id", "10001", "has_content", 1, "transaction_category", "NO_CATEGORIES");
        // The body's local id 7 is the key the three attachment tables point to.
        insert(db, "mail_message_content", "id", 7, "_id", "10002", "account", LOGIN, "`from`", "ann@example.org",
                "subject", "Second", "let_body_html", "<p>body</p>");
        insert(db, "mails_attachments", "id", 1, "_id", "1.2", "account", LOGIN, "name", "a.pdf",
                "download_link", "http://host/a", "mMessageContent_id", 7);
        insert(db, "mais_attachlinks", "name", "b.zip", "download_link", "http://host/b", "messageContent_id", 7);
        insert(db, "mails_cloud_attachments", "file_name", "c.doc", "download_link", "http://host/c", "messageContent", 7);
        insert(db, "mail_thread", "id", 1, "_id", "10001", "account", LOGIN, "length", 2);
        insert(db, "mail_thread_representation", "mail_thread", 1, "folder_id", 0, "subject", "Second", "last", "10002",
                "messages_count", 2);
        insert(db, "filters_table", "id", 1, "_id", "f1", "account", LOGIN, "dest_folder", 0, "is_enabled", 1);
        insert(db, "filter_conditions_table", "name", "from", "value", "ann@example.org", "filter_id", 1);
        insert(db, "send_message_persist_parameters", "generated_param_id", "p1", "account", LOGIN, "subject", "Draft");
        // The IMAP domain pattern and server info that step 158 to 159 reads before dropping those
        // tables.
        insert(db, "imap_domains_match_info", "pattern", "example.org", "service_info_id", 3);
        insert(db, "imap_server_info", "service_info_id", 3, "host_name", "imap.example.org", "port", 993, "using_ssl", 1,
                "protocol", "imap");
        Account account = new Account(LOGIN, Authenticator.ACCOUNT_TYPE);
        // The account must exist in AccountManager, because the migration writes the provider info
        // into its user data.
        AccountManager.get(mApp).addAccountExplicitly(account, "pw", null);
        // Closed so that SqliteHelper opens the file afresh and runs the upgrade from 146.
        db.close();

        SqliteHelper helper = new SqliteHelper(mApp, "upgrade");
        // Getting the writable database is what runs the upgrade chain up to 164.
        assertEquals(164, helper.getWritableDatabase().getVersion());
        MailboxProfile profile = dao(helper, MailboxProfile.class).queryForAll().get(0);
        assertEquals(LOGIN, profile.getLogin());
        MailBoxFolder folder = dao(helper, MailBoxFolder.class).queryForAll().get(0);
        assertEquals("Inbox", folder.getName());
        assertEquals(2, folder.getMessagesCount());
        // The metathread column added by a later step reads as false for old folders.
        assertFalse(folder.isMetaThread());
        assertEquals(2, dao(helper, MailMessage.class).queryForEq(MailMessage.COL_NAME_FOLDER, 0L).size());
        MailMessageContent content = dao(helper, MailMessageContent.class).queryForAll().get(0);
        assertEquals("<p>body</p>", content.getBodyHTML());
        assertEquals("a.pdf", content.getAttaches().get(0).getFullName());
        // Attachments from before 146 get a prefetch path from the step that adds
        // path_to_prefetch.
        assertNotNull(content.getAttaches().get(0).getPrefetchPath());
        assertEquals("b.zip", content.getAttachLinksList().get(0).getFullName());
        assertEquals("c.doc", content.getAttachClouds().get(0).getFullName());
        MailThreadRepresentation thread = dao(helper, MailThreadRepresentation.class).queryForAll().get(0);
        assertEquals("10001", thread.getMailThreadId());
        assertEquals(2, thread.getMessagesCount());
        Filter filter = dao(helper, Filter.class).queryForAll().get(0);
        assertEquals("ann@example.org", filter.getConditions().get(0).getValue());
        // A draft saved before transaction_category existed reads back as NO_CATEGORIES.
        assertEquals(MailItemTransactionCategory.NO_CATEGORIES,
                dao(helper, SendMessagePersistParamsImpl.class).queryForAll().get(0).getTransactionCategory());
        // 158 -> 159 moves the IMAP provider of the account's domain into the account's data.
        assertTrue(AccountManager.get(mApp).getUserData(account, "key_provider_info").contains("imap.example.org"));
        helper.close();
    }

    @Test
    public void upgradeCleansUpToTheNewest100MessagesOfEachFolder() throws Exception {
        SQLiteDatabase db = createAt146("cleanup");
        // Inbox ids run from 10000 to 10104, i.e. 105 mails; the cleanup must remove 5 of them.
        for (int i = 0; i < 105; i++) {
            insert(db, "mail_message", "_id", String.valueOf(10000 + i), "account", LOGIN, "mFolder", 0);
        }
        for (int i = 0; i < 3; i++) {
            // Folder 950 has only 3 mails, below the limit, so the cleanup leaves it untouched.
            insert(db, "mail_message", "_id", String.valueOf(20000 + i), "account", LOGIN, "mFolder", 950);
        }
        // The bodies of the oldest and of the newest inbox message, each with an attachment.
        insert(db, "mail_message_content", "id", 50, "_id", "10000", "account", LOGIN);
        insert(db, "mail_message_content", "id", 51, "_id", "10104", "account", LOGIN);
        insert(db, "mails_attachments", "_id", "1", "account", LOGIN, "name", "old.txt", "mMessageContent_id", 50);
        insert(db, "mails_attachments", "_id", "2", "account", LOGIN, "name", "new.txt", "mMessageContent_id", 51);
        // Closing hands the file to SqliteHelper, whose upgrade runs the cleanup.
        db.close();

        // Only the constructor is called here; the first DAO query below opens the database and so
        // runs the upgrade.
        SqliteHelper helper = new SqliteHelper(mApp, "cleanup");
        List<String> inbox = new ArrayList<>();
        for (MailMessage message : dao(helper, MailMessage.class).queryForEq(MailMessage.COL_NAME_FOLDER, 0L)) {
            inbox.add(message.getId());
        }
        assertEquals(100, inbox.size());
        // The five lowest ids, 10000 to 10004, are removed; 10005 is the oldest one kept.
        assertFalse(inbox.contains("10004"));
        assertTrue(inbox.contains("10005"));
        assertEquals(3, dao(helper, MailMessage.class).queryForEq(MailMessage.COL_NAME_FOLDER, 950L).size());
        List<MailMessageContent> contents = dao(helper, MailMessageContent.class).queryForAll();
        // The body of the removed mail 10000 is deleted with its attachment; only the body of
        // 10104 remains.
        assertEquals(1, contents.size());
        assertEquals("10104", contents.get(0).getId());
        assertEquals("new.txt", contents.get(0).getAttaches().get(0).getFullName());
        helper.close();
    }

    @Test
    public void from30To31DecryptsAPasswordWhoseBase64HasNoPadding() throws Exception {
        // A null path gives an in-memory database that holds only what this step reads.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE accounts (_id VARCHAR, password VARCHAR, order_number INTEGER)");
        // A 16-character password encrypts to 24 bytes, whose Base64 has no "=" padding.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec("password".getBytes("UTF-8"))));
        // With no padding, the step's Base64 decoding must handle input that has no trailing "="
        // characters.
        String encrypted = Base64.encodeToString(cipher.doFinal("secret-password!".getBytes("UTF-8")), Base64.NO_WRAP);
        insert(db, "accounts", "_id", LOGIN, "password", encrypted, "order_number", 0);
        // The step replaces each encrypted password with its plain text in the same row.
        new From30To31().migrate(db);
        assertEquals("secret-password!", DatabaseUtils.stringForQuery(db, "SELECT password FROM accounts", null));
    }

    @Test
    public void from41To43CopiesTheAddressesOfTheBodies() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // Only the tables and columns that the 41 to 43 step reads are created.
        db.execSQL("CREATE TABLE accounts (_id VARCHAR)");
        db.execSQL("CREATE TABLE folder (_id BIGINT, account VARCHAR)");
        db.execSQL("CREATE TABLE mail_message (id INTEGER PRIMARY KEY, _id VARCHAR, account VARCHAR, mFolder BIGINT)");
        db.execSQL("CREATE TABLE mais_attachments (mMessageContent_id INTEGER)");
        db.execSQL("CREATE TABLE mail_message_content (to_list, copy, `to`, `from`, from_full, subject_re, subject_fwd,"
                + " subject, let_body_html, let_body_plain, _id, reply_to, next_id, prev_id, quote_string, resent_comment,"
                + " resent_date, resent_from, resent_to, reply_all_cc, reply_all_to, date_full, is_replied, is_forwarded,"
                + " is_flagged, is_unreaded, id INTEGER PRIMARY KEY, hasHtml)");
        insert(db, "accounts", "_id", LOGIN);
        insert(db, "folder", "_id", 0, "account", LOGIN);
        insert(db, "mail_message", "id", 1, "_id", "10001", "account", LOGIN, "mFolder", 0);
        insert(db, "mail_message_content", "id", 1, "_id", "10001", "`to`", LOGIN, "`from`", "ann@example.org");
        // The step needs the application context in addition to the database.
        new From41To43(mApp).migrate(db);
        Cursor cursor = db.rawQuery("SELECT `to`, `from` FROM mail_message_content", null);
        assertTrue(cursor.moveToFirst());
        // After the step the to and from values still read back from mail_message_content.
        assertEquals(LOGIN, cursor.getString(0));
        assertEquals("ann@example.org", cursor.getString(1));
        cursor.close();
    }

    @Test
    public void from58To59SetsTheLastMessageIdOfEachFolder() throws Exception {
        // The step finds accounts through the provider's account DAO, so the profile is created
        // there rather than in this database.
        MailContentProvider.getAccountDao(mApp).create(new MailboxProfile(LOGIN, "pw"));
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE folder (_id BIGINT, account VARCHAR)");
        db.execSQL("CREATE TABLE mail_message (_id VARCHAR, account VARCHAR, mFolder BIGINT)");
        insert(db, "folder", "_id", 0, "account", LOGIN);
        insert(db, "mail_message", "_id", "10001", "account", LOGIN, "mFolder", 0);
        insert(db, "mail_message", "_id", "10002", "account", LOGIN, "mFolder", 0);
        // This mail belongs to another account; it has the highest id but must not count for this
        // account's folder.
        insert(db, "mail_message", "_id", "10009", "account", "other@example.org", "mFolder", 0);
        new From58To59(mApp).migrate(db);
        // Among this account's folder 0 mails, 10001 and 10002, the highest id 10002 becomes
        // last_message_id.
        assertEquals("10002", DatabaseUtils.stringForQuery(db, "SELECT last_message_id FROM folder", null));
    }

    @Test
    public void from64To65GivesEachAttachmentTheAccountOfItsBody() throws Exception {
        // Both accounts are registered with AccountManager; the step's lookup of accounts relies
        // on them.
        AccountManager.get(mApp).addAccountExplicitly(new Account(LOGIN, Authenticator.ACCOUNT_TYPE), "pw", null);
        AccountManager.get(mApp).addAccountExplicitly(new Account("other@example.org", Authenticator.ACCOUNT_TYPE),
                "pw", null);
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE mais_attachments (_id, name, show_name, size, url_name, content_type, host,"
                + " show_thumbnail, mMessageContent_id)");
        db.execSQL("CREATE TABLE mail_message_content (id INTEGER PRIMARY KEY, account VARCHAR)");
        insert(db, "mail_message_content", "id", 7, "account", LOGIN);
        insert(db, "mail_message_content", "id", 8, "account", "other@example.org");
        // Server attachment ids are per account, so both accounts have an attachment "1.2".
        insert(db, "mais_attachments", "_id", "1.2", "name", "a.pdf", "mMessageContent_id", 7);
        insert(db, "mais_attachments", "_id", "1.2", "name", "b.pdf", "mMessageContent_id", 8);
        // Each attachment gets its account through mMessageContent_id from its body, not through
        // its own id, which is the same for both.
        new From64To65(mApp).migrate(db);
        assertEquals(LOGIN, DatabaseUtils.stringForQuery(db,
                "SELECT account FROM mais_attachments WHERE name = 'a.pdf'", null));
        assertEquals("other@example.org", DatabaseUtils.stringForQuery(db,
                "SELECT account FROM mais_attachments WHERE name = 'b.pdf'", null));
    }

    @Test
    public void from78To79RenamesThePrefetchedFileInTheSendersFolder() throws Exception {
        // Marked as mounted so that getExternalCacheDir returns a directory where the prefetched
        // file can live.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE mais_attachments (_id, account, name, size, url_name, content_type, host,"
                + " original_body_len, mMessageContent_id)");
        db.execSQL("CREATE TABLE mais_attachlinks (name, content_type, size, download_link, messageContent_id)");
        db.execSQL("CREATE TABLE mails_cloud_attachments (file_name, content_type, size, download_link, messageContent)");
        db.execSQL("CREATE TABLE mail_message_content (id INTEGER PRIMARY KEY, _id VARCHAR, account VARCHAR, `from` VARCHAR)");
        insert(db, "mail_message_content", "id", 7, "_id", "10002", "account", LOGIN, "`from`", "Ann <ann@example.org>");
        insert(db, "mais_attachlinks", "name", "b.zip", "messageContent_id", 7);
        // The hash of a link with only a name: its name's hash through four 31-steps.
        int hash = "b.zip".hashCode() * 31 * 31 * 31;
        // Folder layout the step reads: attachments, then the sender's address taken from the
        // body's from field, then the login, then the message id.
        File dir = new File(mApp.getExternalCacheDir(), "attachments/ann@example.org/" + LOGIN + "/10002");
        assertTrue(dir.mkdirs());
        // The old file name is the hash followed by the full attachment name.
        assertTrue(new File(dir, hash + "b.zip").createNewFile());
        new From78To79(mApp).migrate(db);
        // After the step only the extension follows the hash, and the old name is gone.
        assertTrue(new File(dir, hash + ".zip").exists());
        assertFalse(new File(dir, hash + "b.zip").exists());
    }

    @Test
    public void aDraftWithoutCategoryIsReadBackWithNoCategories() throws Exception {
        Dao<SendMessagePersistParamsImpl, Object> dao = MailContentProvider.getDao(mApp, SendMessagePersistParamsImpl.class);
        SendMessagePersistParamsImpl params = SendMessagePersistParamsImpl.createInstance();
        // Stored with a null category to check how a missing value is read back.
        params.setTransactionCategory(null);
        dao.create(params);
        assertEquals(MailItemTransactionCategory.NO_CATEGORIES, dao.queryForAll().get(0).getTransactionCategory());
    }

    /**
     * A fresh schema made by the app's helper, taken back to version 146.
     */
    private SQLiteDatabase createAt146(String name) {
        // The current schema is created first and then edited back, so version 146 differs only
        // where the constants above say it does.
        new SqliteHelper(mApp, name).getWritableDatabase().close();
        // Reopened raw, so the edits below bypass the helper and run no migration.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(mApp.getDatabasePath(name).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        for (String[] columns : COLUMNS_SINCE_146) {
            for (int i = 1; i < columns.length; i++) {
                // Uses SQLite's ALTER TABLE DROP COLUMN, which the SQLite in the test runtime must
                // support.
                db.execSQL("ALTER TABLE " + columns[0] + " DROP COLUMN " + columns[i]);
            }
        }
        for (String table : TABLES_SINCE_146) {
            db.execSQL("DROP TABLE " + table);
        }
        for (String sql : TABLES_DROPPED_SINCE_146) {
            db.execSQL(sql);
        }
        for (From149To150.DbIndex index : From149To150.INDICES) {
            // Indexes that From149To150 creates itself; dropping them lets that step create them
            // without a clash.
            db.execSQL("DROP INDEX IF EXISTS `" + index.mName + "`");
        }
        // Version 146 makes the next SqliteHelper open run every step from 146 to 164.
        db.setVersion(146);
        return db;
    }

    static void insert(SQLiteDatabase db, String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Arguments come in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            // Only Integer and String values are accepted; any other type, such as a Long, fails
            // on the String cast.
            if (value instanceof Integer) {
                values.put((String) columnsAndValues[i], (Integer) value);
            } else {
                values.put((String) columnsAndValues[i], (String) value);
            }
        }
        // insertOrThrow throws on a constraint or schema error; the check also fails on a
        // non-positive row id.
        assertTrue(table, db.insertOrThrow(table, null, values) > 0);
    }

    @SuppressWarnings("unchecked")
    private static <T> Dao<T, Object> dao(OrmLiteSqliteOpenHelper helper, Class<T> type) throws Exception {
        // The helper's DAO is cast to an Object id type so that tests can use queryForAll and
        // queryForEq without naming the id class.
        return (Dao<T, Object>) helper.getDao(type);
    }
}

/*
 * Content provider for the mail database. getType resolves URIs under AUTHORITY to MIME types
 * through a static UriMatcher, and hands any URI the matcher rejects to UriMapper. initHelper
 * supplies the SqliteHelper for the OrmLite base provider. The static getDao looks up the database
 * helper registered for AUTHORITY and asks it for the DAO of an entity class. Each typed getter
 * only fixes the entity class and id type for one table, so all of them share getDao's error
 * handling.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.contact.Phone;
import ru.pelraro.mailbox.content.impl.UriMapper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.NewMailPush;

@LogConfig(logTag = "MailContentProvider", logLevel = Level.I)
public class MailContentProvider extends OrmContentProvider {
    public static final String AUTHORITY = "com.my.mailbox.content";

    private static final Log LOG = Log.getLog(MailContentProvider.class);

    /**
     * The codes start at 1, so none equals the root code 0 given to the UriMatcher constructor. A
     * URI that matches no pattern, or only the root, falls to the default branch of getType.
     */
    private static final int FOLDERS = 1;
    private static final int MAILS_ALL = 2;
    private static final int MAILS = 3;
    private static final int MAIL_ID = 4;
    private static final int MAIL_BODY_ID = 5;
    private static final int MAIL_ATTACHES = 6;
    private static final int MAIL_ATTACHE_ID = 7;
    private static final int COLLECTORS = 8;

    /**
     * In these patterns "*" matches any single path segment and "#" only a run of digits. The
     * first segment can therefore be any value.
     */
    private static UriMatcher sUriMatcher = new UriMatcher(0);
    static {
        // For example, .../acc/folder matches FOLDERS and .../acc/folder/12 matches MAILS. In
        // contrast, .../acc/folder/inbox matches neither, because "#" needs digits.
        sUriMatcher.addURI(AUTHORITY, "/*/folder", FOLDERS);
        sUriMatcher.addURI(AUTHORITY, "/*/folder/#", MAILS);
        sUriMatcher.addURI(AUTHORITY, "/*/mail", MAILS_ALL);
        // Here the message segment may be any text. The body and attachments URIs have one or two
        // more segments, so they never match this pattern instead.
        sUriMatcher.addURI(AUTHORITY, "/*/mail/*", MAIL_ID);
        sUriMatcher.addURI(AUTHORITY, "/*/mail/*/body", MAIL_BODY_ID);
        sUriMatcher.addURI(AUTHORITY, "/*/mail/*/attachments", MAIL_ATTACHES);
        // The attachment index must be numeric; a non-numeric last segment does not match and
        // getType throws for it.
        sUriMatcher.addURI(AUTHORITY, "/*/mail/*/attachment/#", MAIL_ATTACHE_ID);
        sUriMatcher.addURI(AUTHORITY, "/*/collector", COLLECTORS);
    }

    @Override
    public boolean onCreate() {
        LOG.d("onCreate()");
        // The base result is returned unchanged and becomes the provider's load result under the
        // Android ContentProvider contract.
        return super.onCreate();
    }

    @Override
    public OrmLiteSqliteOpenHelper initHelper() {
        // Each call builds a new SqliteHelper from the provider's Context; no helper is cached
        // here.
        return new SqliteHelper(getContext());
    }

    /**
     * Every URI the matcher accepts has a MIME type (the attachments by the table name
     * mails_attachments). The entity URIs under account/&lt;login&gt;/&lt;type&gt; (mail_message,
     * meta_threads, mail_thread_representation ...) get the type UriMapper gives them; URIs of
     * another authority throw.
     */
    @Override
    public String getType(Uri uri) {
        LOG.d("getType()" + uri);
        switch (sUriMatcher.match(uri)) {
        case FOLDERS:
            // "dir" types describe a collection of rows and "item" types a single row, so the same
            // entity can appear with both prefixes.
            return "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder";
        case MAILS_ALL:
        case MAILS:
            return "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message";
        case MAIL_ID:
            return "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message";
        case MAIL_BODY_ID:
            return "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message_content";
        case MAIL_ATTACHES:
            return "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mails_attachments";
        case MAIL_ATTACHE_ID:
            return "vnd.android.cursor.item/vnd.com.my.mailbox.content.mails_attachments";
        case COLLECTORS:
            return "vnd.android.cursor.dir/vnd.com.my.mailbox.content.collector";
        default:
            LOG.d("getType() by the entity uri scheme");
            // A new UriMapper is created on every fallback call, so getType keeps no mapping state
            // between calls.
            return new UriMapper().getContentType(uri);
        }
    }

    /**
     * An SQLException is caught and printed, and then null is returned, so callers of every typed
     * getter must handle a null DAO. ID is inferred from the caller's target type, and nothing at
     * runtime checks it against the entity's id column.
     */
    public static <T, ID> Dao<T, ID> getDao(Context context, Class<T> type) {
        Dao<T, ID> dao = null;
        try {
            dao = getDataBaseHelper(context,
                    AUTHORITY).getDao(type);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dao;
    }

    /**
     * Each typed getter fixes the id type for one entity. For example, folders use Integer ids,
     * while accounts, attachments, notifications and phones use String.
     */
    public static Dao<MailBoxFolder, Integer> getFoldersDao(Context context) {
        return getDao(context, MailBoxFolder.class);
    }

    public static Dao<MailMessage, Integer> getMailsDao(Context context) {
        return getDao(context, MailMessage.class);
    }

    public static Dao<MailMessageContent, Integer> getMailsContentDao(Context context) {
        return getDao(context, MailMessageContent.class);
    }

    public static Dao<Attach, String> getAttachDao(Context context) {
        return getDao(context, Attach.class);
    }

    public static Dao<AttachLink, Integer> getAttachLinkDao(Context context) {
        return getDao(context, AttachLink.class);
    }

    public static Dao<AttachCloud, Integer> getCloudAttachmentsDao(Context context) {
        return getDao(context, AttachCloud.class);
    }

    public static Dao<MailboxProfile, String> getAccountDao(Context context) {
        return getDao(context, MailboxProfile.class);
    }

    public static Dao<Filter, Integer> getFilterDao(Context context) {
        return getDao(context, Filter.class);
    }

    public static Dao<FilterCondition, Integer> getFilterConditionsDao(Context context) {
        return getDao(context, FilterCondition.class);
    }

    public static Dao<NewMailPush, String> getNotificationsDao(Context context) {
        return getDao(context, NewMailPush.class);
    }

    public static Dao<BannersContent, Integer> getAdvertisingContentDao(Context context) {
        return getDao(context, BannersContent.class);
    }

    public static Dao<AdvertisingBanner, Integer> getAdvertisingBannerDao(Context context) {
        return getDao(context, AdvertisingBanner.class);
    }

    public static Dao<AdsStatistic, Integer> getAdvertisingBannerStatisticDao(Context context) {
        return getDao(context, AdsStatistic.class);
    }

    public static Dao<AdvertisingSettingsImpl, Integer> getAdvertisingSettingsDao(Context context) {
        return getDao(context, AdvertisingSettingsImpl.class);
    }

    public static Dao<AdvertisingUrl, Integer> getAdvertisingUrlDao(Context context) {
        return getDao(context, AdvertisingUrl.class);
    }

    public static Dao<Phone, String> getPhonesDao(Context context) {
        return getDao(context, Phone.class);
    }

    public static Dao<MailThreadRepresentation, Integer> getThreadRepresentationDao(Context context) {
        return getDao(context, MailThreadRepresentation.class);
    }

    public static Dao<MailThread, Integer> getThreadDao(Context context) {
        return getDao(context, MailThread.class);
    }
}

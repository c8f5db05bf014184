package ru.pelraro.util.bitmapfun.upgrade;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.sql.SQLException;

import ru.pelraro.util.bitmapfun.upgrade.migrations.BitmapCacheMigrationFactory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Keeps the cache validation data of downloaded images (expiry, ETag, max age) in
 * {@link ImageParameters#CONTENT_URI}: "image_parameters" all rows, "image_parameters/&lt;key&gt;" one.
 * An older database is brought up to date by the bitmap cache migrations.
 */
@LogConfig(logLevel = Level.D, logTag = "ImageParametersProvider")
public class ImageParametersProvider extends ContentProvider {

    private static final Log LOG = Log.getLog(ImageParametersProvider.class);
    static final String DB_NAME = "images_cache_db";
    static final int DB_VERSION = 7;
    private static final String TABLE = "image_parameters";

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new Database(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().size() > 1 ? "vnd.android.cursor.item/" + TABLE : "vnd.android.cursor.dir/" + TABLE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        Uri row = ImageParameters.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(TABLE, values, where(uri, selection), whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(TABLE, where(uri, selection), whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * A row's URI adds its key to the selection.
     */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        int extra = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[extra + 1];
        args[0] = uri.getLastPathSegment();
        if (extra > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, extra);
        }
        return args;
    }

    private static class Database extends SQLiteOpenHelper {
        private final Context mContext;

        Database(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (`_id` TEXT PRIMARY KEY, `account` TEXT, `size` INTEGER, `_data` TEXT,"
                    + " `avatar_email` TEXT, `avatar_name` TEXT, `expired_date` INTEGER, `is_local_avatar` INTEGER,"
                    + " `etag` VARCHAR, `max_age` INTEGER DEFAULT 0);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                new BitmapCacheMigrationFactory(mContext).createMigration(oldVersion, newVersion).migrate(db);
            } catch (SQLException | IllegalArgumentException e) {
                LOG.e("Cannot upgrade the image cache from " + oldVersion, e);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE);
                onCreate(db);
            }
        }
    }
}

/*
 * A base ContentProvider whose only role is to hold an ORMLite open helper that other code can
 * reach through the content resolver. onCreate stores the helper returned by the subclass's
 * initHelper(), and reopenDatabase swaps in a fresh one. The static methods find the in-process
 * provider by name, then return or rebuild its helper. The four CRUD methods throw
 * UnsupportedOperationException, so data access goes through DAOs built on the helper.
 */
package ru.pelraro.mailbox.content;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "OrmContentProvider", logLevel = Level.I)
public abstract class OrmContentProvider extends ContentProvider {
    private final static Log LOG = Log.getLog(OrmContentProvider.class);

    private OrmLiteSqliteOpenHelper mDataBaseHelper;

    abstract public OrmLiteSqliteOpenHelper initHelper();

    @Override
    public boolean onCreate() {
        mDataBaseHelper = initHelper();
        return true;
    }

    /**
     * Works only for a provider in the same process, because getLocalContentProvider() returns the
     * provider object itself. The cast fails with ClassCastException when that object is not an
     * OrmContentProvider. Any other failure, including the NullPointerException from a null client
     * for an unknown name, is rethrown as a RuntimeException.
     */
    public static OrmContentProvider getFromContext(Context context, String packageName) {
        OrmContentProvider provider = null;
        ContentProviderClient client = null;
        try {
            client = context.getContentResolver().acquireContentProviderClient(packageName);
            provider = (OrmContentProvider) client.getLocalContentProvider();
        } catch (ClassCastException e) {
            String errorMessage = String.format("Content provider '%s' is not OrmContentProvider implementation", packageName);
            LOG.e(errorMessage, e);
            throw new RuntimeException(errorMessage, e);
        } catch (Exception e) {
            LOG.e("", e);
            throw new RuntimeException(String.format("Cannot return provider for %s", packageName), e);
        } finally {
            // The in-process provider object outlives the client, so the client is released at
            // once.
            if (client != null) {
                client.release();
            }
        }
        return provider;
    }

    public static OrmLiteSqliteOpenHelper getDataBaseHelper(Context context, String className) {
        // Throws NullPointerException when the provider holds no helper, for example when
        // initHelper() returned null.
        OrmLiteSqliteOpenHelper dataBaseHelper = getFromContext(context, className).getDataBaseHelper();
        if (dataBaseHelper == null) {
            throw new NullPointerException(String.format("OpenHelper for content provider '%s' on package %s is null",  className, context.getPackageName()));
        }
        return dataBaseHelper;
    }

    public OrmLiteSqliteOpenHelper reopenDatabase() {
        // Replaces the stored helper with a new initHelper() result. The old helper is not closed
        // here, and callers that kept it still hold the old instance.
        mDataBaseHelper = initHelper();
        return mDataBaseHelper;
    }

    public static OrmLiteSqliteOpenHelper reopenDatabase(Context context, String className) {
        return getFromContext(context, className).reopenDatabase();
    }

    public OrmLiteSqliteOpenHelper getDataBaseHelper() {
        return mDataBaseHelper;
    }

    @Override
    @Deprecated
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("use Dao class instead");
    }

    @Override
    @Deprecated
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("use Dao class instead");
    }

    @Override
    @Deprecated
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("use Dao class instead");
    }

    @Override
    @Deprecated
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("use Dao class instead");
    }

}

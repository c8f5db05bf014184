/*
 * OrmLiteSqliteOpenHelper base that keeps the context so it can report the database file's size on
 * disk. getSizeInBytes resolves the database path from the helper's name and measures it with
 * FileUtils.getSize.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import ru.pelraro.utils.FileUtils;

public abstract class BaseSqliteOpenHelper extends OrmLiteSqliteOpenHelper {

    private final Context mContext;

    public BaseSqliteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
        mContext = context;
    }

    public long getSizeInBytes() {
        return FileUtils.getSize(mContext.getDatabasePath(getDatabaseName()));
    }
}

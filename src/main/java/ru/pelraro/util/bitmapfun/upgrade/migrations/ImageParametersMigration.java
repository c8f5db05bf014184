/*
 * Ensures the image_parameters table has every expected column, and otherwise drops and recreates
 * it with the full schema, which discards its rows. migrate reads the table's column set through a
 * cursor, and hasMissingColumns compares it with requiredColumns. recreateTable runs only when
 * that check finds a gap.
 */
package ru.pelraro.util.bitmapfun.upgrade.migrations;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.mailbox.content.migration.Migration;
import ru.pelraro.mailbox.content.migration.MigrationWithContext;

public class ImageParametersMigration extends MigrationWithContext implements Migration {

    private static final Uri imageParametersUri = Uri.parse("content://ru.pelraro.mailapp.images.cache/image_parameters");

    /**
     * Must match the columns recreateTable creates, or the check and the rebuilt table disagree.
     */
    private static final List<String> requiredColumns = Arrays.asList(
            "_id", "account", "size", "_data",
            "avatar_email", "avatar_name", "expired_date", "is_local_avatar", "etag", "max_age");

    protected ImageParametersMigration(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        Cursor cursor = null;
        try {
            // Passing null for the columns selects all of them, so the cursor exposes the table's
            // full column list. If the table does not exist, query throws and no table is created.
            cursor = db.query("image_parameters", null, null, null, null, null, null);
            boolean shouldRecreate = hasMissingColumns(cursor);
            if (shouldRecreate) {
                recreateTable(db);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void recreateTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS image_parameters");
        db.execSQL("CREATE TABLE image_parameters (" +
                "`_id` TEXT PRIMARY KEY," +
                "`account` TEXT," +
                "`size` INTEGER," +
                "`_data` TEXT," +
                "`avatar_email` TEXT," +
                "`avatar_name` TEXT," +
                "`expired_date` INTEGER," +
                "`is_local_avatar` INTEGER," +
                "`etag` VARCHAR," +
                "`max_age` INTEGER DEFAULT 0" +
                ");");
    }

    private boolean hasMissingColumns(Cursor cursor) {
        boolean result = false;
        for (String requiredColumn : requiredColumns) {
            // getColumnIndex returns -1 for an absent name. For example, a table lacking etag
            // stops the loop there and triggers recreation.
            int columnIdx = cursor.getColumnIndex(requiredColumn);
            if (columnIdx == -1) {
                result = true;
                break;
            }
        }
        return result;
    }

}

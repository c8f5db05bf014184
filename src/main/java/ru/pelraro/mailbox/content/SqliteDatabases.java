package ru.pelraro.mailbox.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Questions about the schema of an open database.
 */
public final class SqliteDatabases {

    private SqliteDatabases() {
    }

    /**
     * The columns of a table in their order, each quoted with backticks so it can go into SQL as
     * it is (some are named like keywords, e.g. `from`). Empty for a table that does not exist.
     */
    public static Set<String> getTableColumns(SQLiteDatabase database, String tableName) {
        Set<String> columns = new LinkedHashSet<>();
        Cursor cursor = database.rawQuery("PRAGMA table_info(`" + tableName.replace("`", "``") + "`)", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                columns.add("`" + cursor.getString(nameIndex) + "`");
            }
        } finally {
            cursor.close();
        }
        return columns;
    }
}

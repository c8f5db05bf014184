/*
 * Creates the `configuration` table for version 68 with one INTEGER column,
 * `start_show_threads_question_counter`, and no primary key. The statement has no IF NOT EXISTS,
 * so it throws if the table is already present.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Log;

public class From67To68 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From67To68.class);
    private static final String CONFIGURATION_TABLE_NAME = "configuration";

    protected From67To68(final Context context) {
        super(context);
    }

    @Override
    public void migrate(final SQLiteDatabase database) throws SQLException {
        LOG.i("Start migration");
        database.execSQL("create table "+ CONFIGURATION_TABLE_NAME +"("
                + "start_show_threads_question_counter"
                + " INTEGER"
                + ")");
    }
}

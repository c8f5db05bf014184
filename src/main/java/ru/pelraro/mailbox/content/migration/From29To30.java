/*
 * Empties sessions, adds six VARCHAR token and sign columns to it, and clears active_session on
 * every account.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From29to30")
public class From29To30 implements Migration {

    private final static Log LOG = Log.getLog(From29To30.class);

    private static final String SQL_DELETE = "DELETE FROM 'sessions';";
    private static final String SQL_ALTER = "ALTER TABLE 'sessions' ADD COLUMN ";
    /**
     * Each column name is placed between SQL_ALTER and this suffix, giving one ADD COLUMN
     * statement per name.
     */
    private static final String VARCHAR = " VARCHAR;";

    private final static String[] COLUMNS = {"signBounceMsg", "signMoveMsg", "signSentMsg",
            "tokenBounceMsg", "tokenMoveMsg", "tokenSentMsg"};

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        try {
            // чистим таблицу с сессиями
            db.execSQL(SQL_DELETE);

            // добавляем новые столбцы
            for (String column : COLUMNS) {
                // A failure on one column stops the loop, leaving the later columns unadded.
                db.execSQL(SQL_ALTER + column + VARCHAR);
            }

            // убираем у аккаунтов текущие сессии
            db.execSQL("UPDATE 'accounts' SET active_session = NULL;");

        } finally {
            // Logged even when a statement throws; the exception still reaches the caller.
            LOG.i("finish migration from 29 to 30");
        }
    }
}

/*
 * Runs the account purge only when the MAIL_RU account type's value equals "com.my.mail"; with any
 * other value the migration does nothing. The number of deleted rows is logged.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Удаляет аккаунты, идентификатор которых не является адресом почты.
 */
@LogConfig(logLevel = Level.D, logTag = "From109To110")
public class From109To110 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From109To110.class);

    protected From109To110(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        if ("com.my.mail".equals(Authenticator.ValidAccountTypes.MAIL_RU.getValue())) {
            // LIKE needs an '@' anywhere in _id. A NULL _id makes the test NULL, so that row is
            // kept.
            int invalidAccounts = db.delete("accounts", "`_id` not LIKE '%@%'", null);
            LOG.d("Invalid accounts deleted: " + invalidAccounts);
        }
    }
}

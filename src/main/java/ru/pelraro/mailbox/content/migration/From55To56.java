/*
 * Brings each row of the accounts table into line with the "type" user data that the Android
 * AccountManager stores for the same account. migrate walks every row, and for each one updateType
 * decides which side is copied to the other, so that afterwards the row and the AccountManager
 * hold the same type.
 */
package ru.pelraro.mailbox.content.migration;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.sql.SQLException;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From55To56")
public class From55To56 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From55To56.class);

    private AccountManager mAccountManager;

    protected From55To56(Context context) {
        super(context);
        mAccountManager = AccountManager.get(context.getApplicationContext());
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        Cursor accountCursor = null;
        try{
            accountCursor = db.query("accounts", null, null, null, null, null, null);
            // updateType reads only the current row, so it must not move the cursor. Each
            // moveToNext advances by exactly one account.
            while(accountCursor != null && accountCursor.moveToNext()){
                updateType(db, accountCursor);
            }
        }
        finally{
            if(accountCursor != null){
                accountCursor.close();
            }
        }
    }

    /**
     * The account's name is read from the row's `_id` column. The AccountManager value wins
     * whenever it is non-empty and differs, so a row type of "" or "A" against a stored "X" writes
     * "X" to the row. A row type with no stored value is copied into the AccountManager. When both
     * are empty, the default type is written to both. Equal non-empty values leave everything
     * unchanged.
     */
    private void updateType(SQLiteDatabase db, Cursor accountCursor) {
        String accountName = accountCursor.getString(accountCursor.getColumnIndex("_id"));
        final String type = accountCursor.getString(accountCursor.getColumnIndex("type"));
        Account account = new Account(accountName, "com.my.mail");
        String storedType = mAccountManager.getUserData(account, "type");
        ContentValues cv = new ContentValues();
        if((TextUtils.isEmpty(type) && !TextUtils.isEmpty(storedType)) || (!TextUtils.isEmpty(storedType) && !storedType.equals(type))){
            cv.put("type", storedType);
            db.update("accounts", cv, "_id=?", new String[]{accountName});
        }
        else if(!TextUtils.isEmpty(type) && TextUtils.isEmpty(storedType)){
            mAccountManager.setUserData(account, "type", type);
        }
        else if(TextUtils.isEmpty(type) && TextUtils.isEmpty(storedType)){
            String typeStr = Authenticator.Type.DEFAULT.toString();
            cv.put("type", typeStr);
            db.update("accounts", cv, "_id=?", new String[]{accountName});
            mAccountManager.setUserData(account, "type", typeStr);
        }
    }

}

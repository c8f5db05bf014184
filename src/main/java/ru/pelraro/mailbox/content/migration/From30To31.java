/*
 * Replaces each account's stored password with its decrypted form. The migration walks accounts in
 * order_number order and, for each non-null password, repeatedly applies DES decryption while the
 * text still matches a Base64 pattern. It writes back only when the result differs from the stored
 * value.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import ru.pelraro.utils.Base64Utils;

public class From30To31 implements Migration {

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {

        Cursor cursor = null;
        try {
            cursor = db.query("accounts", null, null, null, null, null,
                    "order_number");
            if (cursor.moveToFirst()) {
                do {
                    updateMailboxProfile(cursor, db);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Accounts with a null password are skipped, and passwords that come out unchanged cause no
     * write.
     */
    void updateMailboxProfile(Cursor cursor, SQLiteDatabase database) {
        String id = cursor.getString(cursor.getColumnIndex("_id"));
        String password = cursor.getString(cursor.getColumnIndex("password"));
        if (password != null) {
            String decryptedPassword = getDecryptPassword(password);
            if (!password.equals(decryptedPassword)) {
                updateMailboxProfile(id, decryptedPassword, database);
            }
        }
    }

    /**
     * Matches the row by _id embedded as a quoted literal and overwrites only the password column.
     */
    void updateMailboxProfile(String id, String password, SQLiteDatabase database) {
        ContentValues cv = new ContentValues();
        cv.put("password", password);
        database.update("accounts", cv, "_id" + "='" + id + "'", null);
    }

    // the password may have been encrypted several times, so decrypt while it still looks like Base64
    private String getDecryptPassword(String password) {
        // Stops after at most 20 rounds, when the text stops looking like Base64, or when decrypt
        // fails. For example, "abcd" matches the pattern; if decrypting it fails, the loop breaks
        // and "abcd" is kept unchanged.
        for (int i = 20; isBase64(password) && i > 0; --i) {
            String temp = decrypt(password, "password");
            if (temp == null) {
                break;
            }
            password = temp;
        }
        return password;
    }

    /**
     * Uses the UTF-8 bytes of key as the DES key spec and decodes the input from Base64 before
     * decrypting. Any exception, whether in decoding, key setup or the cipher, prints its stack
     * trace and yields null rather than propagating.
     */
    public static String decrypt(String encrypted, String key) {
        String decrypted;
        try {
            DESKeySpec spec = new DESKeySpec(key.getBytes("UTF-8"));
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(spec);
            byte[] encryptedBytes = Base64Utils.decode(encrypted);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            decrypted = new String(decryptedBytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            decrypted = null;
        }
        return decrypted;
    }

    private boolean isBase64(String text) {
        // A match requires at least one full group of 4 characters, padded or not, so the empty
        // string is not treated as Base64.
        String ptrn = "^(?:[A-Za-z0-9+/]{4})*(?:[A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)$";
        // The pattern is compiled on every call and must match the whole string, so "QUJD" and
        // "QUI=" match while "QU" and any text containing whitespace do not.
        Pattern pattern = Pattern.compile(ptrn);
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }


}

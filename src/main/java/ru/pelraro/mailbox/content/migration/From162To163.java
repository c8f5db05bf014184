/*
 * Adds a highlight_ad_label flag to ads_mediation, whose existing rows default to 1.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class From162To163 implements Migration{
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL("ALTER TABLE `ads_mediation` ADD COLUMN `highlight_ad_label` BOOLEAN DEFAULT 1;");
    }
}

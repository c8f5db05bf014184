/*
 * Adds eight INTEGER columns to ads_mediation that hold color and size defaults. Each default is
 * formatted into the DDL with %d. Colors come from Color.parseColor or Color constants as packed
 * ARGB ints.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import java.sql.SQLException;

public class From147To148 implements Migration {

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        // The default is part of the column definition, so SQLite applies it to existing rows as
        // well, without an UPDATE.
        db.execSQL(String.format(
                "ALTER TABLE ads_mediation ADD COLUMN cta_btn_bg_color INTEGER default %d;",
                0));
        db.execSQL(String.format(
                "ALTER TABLE ads_mediation ADD COLUMN ad_mark_text_color INTEGER default %d;",
                Color.parseColor("#808080")));
        db.execSQL(String.format(
                "ALTER TABLE ads_mediation ADD COLUMN subject_text_color INTEGER default %d;",
                Color.parseColor("#333333")));
        db.execSQL(String.format(
                "ALTER TABLE ads_mediation ADD COLUMN snippet_text_color INTEGER default %d;",
                Color.parseColor("#808080")));
        db.execSQL(String.format(
                "ALTER TABLE ads_mediation ADD COLUMN frame_thickness_size INTEGER default %d;",
                4));
        db.execSQL(String.format(
                "ALTER TABLE ads_mediation ADD COLUMN avatar_border_color INTEGER default %d;",
                Color.parseColor("#14000000")));
        // Opaque colors have the top bit set and format as negative numbers; Color.WHITE is
        // written as -1.
        db.execSQL(String.format(
                "ALTER TABLE ads_mediation ADD COLUMN ad_mark_text_color_google INTEGER default %d;",
                Color.WHITE));
        db.execSQL(String.format(
                "ALTER TABLE ads_mediation ADD COLUMN ad_mark_bg_color_google INTEGER default %d;",
                Color.parseColor("#ffc311")));
    }
}

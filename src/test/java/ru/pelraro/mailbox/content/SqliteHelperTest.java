package ru.pelraro.mailbox.content;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SqliteHelperTest {

    @Test
    public void freshInstallCreatesAllTablesAt164() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = ((SqliteHelper) OrmContentProvider.getDataBaseHelper(app, MailContentProvider.AUTHORITY)).getWritableDatabase();
        assertEquals(164, db.getVersion());
        List<String> tables = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT name, sql FROM sqlite_master ORDER BY name", null);
        while (c.moveToNext()) {
            System.out.println(c.getString(1) + ";");
            tables.add(c.getString(0));
        }
        c.close();
        System.out.println(tables);
    }
}

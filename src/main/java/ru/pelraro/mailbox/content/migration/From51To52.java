/*
 * Creates the mails_cloud_attachments table. The table has an autoincrement _id, a messageContent
 * integer, content type, download link, file name and size. It uses plain CREATE TABLE, so the
 * migration throws if the table already exists, and it logs nothing.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From51To52")
public class From51To52 implements Migration {

    private static final Log LOG = Log.getLog(From51To52.class);

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {

        StringBuilder sb = new StringBuilder();
        sb.append("create table ")
                .append("mails_cloud_attachments")
                .append("(")
                .append("content_type").append(" VARCHAR,")
                .append("download_link").append(" VARCHAR,")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("messageContent").append(" INTEGER,")
                .append("file_name").append(" VARCHAR,")
                .append("size").append(" BIGINT")
                .append(")");
        // Runs as a single statement, and no other schema changes follow.
        db.execSQL(sb.toString());
    }
}

/*
 * Adds storage for attachment links. It creates the mais_attachlinks table and adds
 * attachlinks_group_id and attachlinks_duedate columns to mail_message_content. The three
 * statements are assembled with StringBuilder first, then be.a is called with the context and
 * "attach_preview", and only after that are the statements executed in order.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.mailbox.cmd.server.be;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From47To48")
public class From47To48 extends MigrationWithContext implements Migration {
    private static final Log LOG = Log.getLog(From47To48.class);
    public From47To48(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        LOG.v("start");
        StringBuilder sbCreateLinks = new StringBuilder();
        // Plain CREATE TABLE without IF NOT EXISTS throws if mais_attachlinks already exists. The
        // _id column autoincrements, and messageContent_id holds the related content id.
        sbCreateLinks.append("create table ")
                .append("mais_attachlinks")
                .append("(")
                .append("content_type").append(" VARCHAR,")
                .append("download_link").append(" VARCHAR,")
                .append("duedate").append(" VARCHAR,")
                .append("file_id").append(" BIGINT,")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("messageContent_id").append(" INTEGER,")
                .append("name").append(" VARCHAR,")
                .append("size").append(" BIGINT,")
                .append("static_file").append(" VARCHAR")
                .append(")");

        StringBuilder sbAlterGroupLinkId = new StringBuilder();
        // Existing content rows get NULL for the new column.
        sbAlterGroupLinkId.append("ALTER TABLE ")
                .append("mail_message_content")
                .append(" ADD COLUMN ")
                .append("attachlinks_group_id")
                .append(" VARCHAR;");

        StringBuilder sbAlterDuedateGroupLink = new StringBuilder();
        sbAlterDuedateGroupLink.append("ALTER TABLE ")
                .append("mail_message_content")
                .append(" ADD COLUMN ")
                .append("attachlinks_duedate")
                .append(" VARCHAR;");

        // This call runs before any SQL, so if it throws, the schema is left unchanged.
        be.a(getContext(), "attach_preview");
        db.execSQL(sbCreateLinks.toString());
        // The two ALTERs run after the CREATE, so a failure in either leaves the new table in
        // place.
        db.execSQL(sbAlterGroupLinkId.toString());
        db.execSQL(sbAlterDuedateGroupLink.toString());
        LOG.v("end");
    }
}

/*
 * Deletes rows of mais_attachlinks whose messageContent_id is not a content id in the shared kept
 * set, then runs the basic cleanup of attachments, content and messages. Elapsed milliseconds are
 * divided by 1000.0 to log seconds, so 1500 ms logs 1.5.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AttachLinksCleaner")
public class AttachLinksCleaner extends BasicCleaner {

    public static final int SCHEME_VERSION = 48;

    private static final Log LOG = Log.getLog(AttachLinksCleaner.class);

    @Override
    public void cleanUp(SQLiteDatabase db) throws SQLException {
        final String attachLinksStatement = createAttachLinksStatement();
        long start1 = System.currentTimeMillis();
        // Executes before any of the parent's deletes.
        db.execSQL(attachLinksStatement);
        long finish1 = System.currentTimeMillis();
        LOG.d("clean up times attach links " + (((finish1 - start1) / (1000.0))));
        super.cleanUp(db);
    }

    private String createAttachLinksStatement() {
        return createDeleteStatement("mais_attachlinks", "messageContent_id");
    }
}

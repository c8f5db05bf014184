/*
 * Deletes rows of mails_cloud_attachments whose messageContent value is not a content id in the
 * shared kept set, then hands over to the link and basic cleanups of the parent classes. The
 * elapsed time of this step is logged in seconds.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AttachCloudCleaner")
public class AttachCloudCleaner extends AttachLinksCleaner {

    public static final int SCHEME_VERSION = 52;

    private static final Log LOG = Log.getLog(AttachCloudCleaner.class);

    @Override
    public void cleanUp(SQLiteDatabase db) throws SQLException {
        final String attachCloudS = createCloudAttachesStatement();
        long start1 = System.currentTimeMillis();
        // Runs before super.cleanUp, so this table is trimmed ahead of the parent's tables.
        db.execSQL(attachCloudS);
        long finish1 = System.currentTimeMillis();
        LOG.d("clean up times attach clouds " + (((finish1 - start1) / (1000.0))));
        super.cleanUp(db);
    }

    private String createCloudAttachesStatement() {
        return createDeleteStatement("mails_cloud_attachments", "messageContent");
    }
}

/*
 * Narrows the LoadFolders query to the given folder ids, keeping only folders whose metathread
 * flag is true.
 */
package ru.pelraro.mailbox.cmd.database.metathreads;

import android.content.Context;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;

import ru.pelraro.mailbox.cmd.database.LoadFolders;
import ru.pelraro.mailbox.content.MailBoxFolder;

public class LoadMetaThreadFolders extends LoadFolders {
    private final Collection<Long> folderIds;

    public LoadMetaThreadFolders(Context context, Collection<Long> folderIds, String account) {
        super(context, account);
        this.folderIds = folderIds;
    }

    @Override
    protected Where<MailBoxFolder, Integer> appendConditions(Where<MailBoxFolder, Integer> where) throws SQLException {
        where.and().in("_id", folderIds).and().eq("metathread", true);
        // Adds the conditions onto the where it receives with and(), after the conditions already
        // on it.
        return where;
    }
}

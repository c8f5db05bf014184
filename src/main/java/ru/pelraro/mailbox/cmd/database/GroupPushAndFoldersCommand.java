/*
 * Runs one folder query per push on the folder DAO, matching both the row id and the account
 * column, so a folder id that belongs to another profile never matches.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;
import android.provider.BaseColumns;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.util.push.Entity;
import ru.pelraro.util.push.NewMailPush;

/**
 * Pairs each push with its stored folder of the profile; a push whose folder is not stored yet is
 * paired with null. The response's object is the list of pairs, in the order of the pushes.
 */
public class GroupPushAndFoldersCommand extends DatabaseCommand2<GroupPushAndFoldersCommand.Params, MailBoxFolder, Long> {

    public GroupPushAndFoldersCommand(Context context, Params params) {
        super(context, MailBoxFolder.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Long> request(Dao<MailBoxFolder, Long> dao) throws SQLException {
        List<Entity.FolderAndPush> pairs = new ArrayList<>();
        List<NewMailPush> pushes = getParams().getPushes();
        // A null push list yields an empty pair list and a count of 0 instead of failing.
        if (pushes != null) {
            for (NewMailPush push : pushes) {
                // queryForFirst gives null when no row matches, and that null becomes the pair's
                // folder; the cost grows with the input, e.g. 5 pushes run 5 queries.
                MailBoxFolder folder = dao.queryBuilder().where()
                        .eq(BaseColumns._ID, push.getFolderId())
                        .and().eq(MailBoxFolder.COL_NAME_ACCOUNT, getParams().getProfile())
                        .queryForFirst();
                pairs.add(new Entity.FolderAndPush(folder, push));
            }
        }
        // The list argument is null; the count is the pair count, which always equals the push
        // count.
        return new AsyncDbHandler.CommonResponse<MailBoxFolder, Long>(null, pairs.size(), pairs);
    }

    public static class Params {
        private final List<NewMailPush> mPushes;
        private final String mProfile;

        public Params(List<NewMailPush> pushes, String profile) {
            mPushes = pushes;
            mProfile = profile;
        }

        public List<NewMailPush> getPushes() {
            return mPushes;
        }

        public String getProfile() {
            return mProfile;
        }
    }
}

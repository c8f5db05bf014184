/*
 * Selects or deletes the stored pushes of one profile that fall in a single folder, joining a
 * folder id equality to the profile condition that the base class builds.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.util.push.NewMailPush;

/**
 * The stored pushes of one folder of a profile.
 */
public class GetPushDbCommandInFolder<B extends StatementBuilder<NewMailPush, String>> extends PushDbCommandBase<B> {

    public GetPushDbCommandInFolder(Context context, Params params, QueryHelper<NewMailPush, String, B> queryHelper) {
        super(context, params, queryHelper);
    }

    @Override
    protected Where<NewMailPush, String> buildWhere() throws SQLException {
        // The cast holds because the constructor takes only this Params; the folder id goes in as
        // a long and is matched against the folder_id column.
        return super.buildWhere().and().eq(COL_FOLDER_ID, ((Params) getParams()).getFolderId());
    }

    public static class Params extends PushDbCommandBase.Params {
        private final long mFolderId;

        public Params(String profileId, long folderId) {
            super(profileId);
            mFolderId = folderId;
        }

        public long getFolderId() {
            return mFolderId;
        }
    }
}

/*
 * Holds the profile id and the column names the push commands share; buildWhere starts a Where on
 * the push DAO with the profile test, and subclasses call it and chain and() for their own
 * condition. What the executor does with that Where follows from the builder type B passed in
 * through the query helper.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.util.push.NewMailPush;

/**
 * Runs the given statement (select or delete) on the stored pushes of one profile; subclasses
 * narrow the rows further.
 */
public abstract class PushDbCommandBase<B extends StatementBuilder<NewMailPush, String>>
        extends BaseRequestExecutorDbCmd<PushDbCommandBase.Params, NewMailPush, String, B> {

    /**
     * Raw column names used in the push conditions; they have to match the columns NewMailPush is
     * stored under.
     */
    static final String COL_PROFILE_ID = "profile_id";
    static final String COL_FOLDER_ID = "folder_id";
    static final String COL_MESSAGE_ID = "message_id";

    public PushDbCommandBase(Context context, Params params, QueryHelper<NewMailPush, String, B> queryHelper) {
        super(context, NewMailPush.class, params, queryHelper);
    }

    @Override
    protected Where<NewMailPush, String> buildWhere() throws SQLException {
        // Each call creates a fresh query builder, so every subclass chain starts from the profile
        // test alone.
        Where<NewMailPush, String> where = getDao(NewMailPush.class).queryBuilder().where();
        where.eq(COL_PROFILE_ID, getParams().getProfileId());
        return where;
    }

    public static class Params {
        private final String mProfileId;

        public Params(String profileId) {
            mProfileId = profileId;
        }

        public String getProfileId() {
            return mProfileId;
        }
    }
}

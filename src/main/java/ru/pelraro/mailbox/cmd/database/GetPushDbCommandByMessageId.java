/*
 * Selects or deletes, through the given query helper, the stored pushes of one profile that belong
 * to a single message; the base class supplies the profile test and this class adds only the
 * message id.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.util.push.NewMailPush;

/**
 * The stored push of one message of a profile.
 */
public class GetPushDbCommandByMessageId<B extends StatementBuilder<NewMailPush, String>> extends PushDbCommandBase<B> {

    public GetPushDbCommandByMessageId(Context context, Params params, QueryHelper<NewMailPush, String, B> queryHelper) {
        super(context, params, queryHelper);
    }

    @Override
    protected Where<NewMailPush, String> buildWhere() throws SQLException {
        // The constructor accepts only this Params, so the cast holds; the message id equality is
        // joined with and() to the profile test from the base.
        return super.buildWhere().and().eq(COL_MESSAGE_ID, ((Params) getParams()).getMessageId());
    }

    public static class Params extends PushDbCommandBase.Params {
        private final String mMessageId;

        public Params(String profileId, String messageId) {
            super(profileId);
            mMessageId = messageId;
        }

        public String getMessageId() {
            return mMessageId;
        }
    }
}

/*
 * Runs the statement over every stored push of one profile, adding no condition of its own to the
 * profile filter that the base class builds.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.stmt.StatementBuilder;

import ru.pelraro.util.push.NewMailPush;

/**
 * Every stored push of one profile.
 */
public class GetPushDbCommandInProfile<B extends StatementBuilder<NewMailPush, String>> extends PushDbCommandBase<B> {

    public GetPushDbCommandInProfile(Context context, Params params, QueryHelper<NewMailPush, String, B> queryHelper) {
        super(context, params, queryHelper);
    }
}

/*
 * Issues one UPDATE on the profile row with the given login, writing the server's
 * mail-check-disabled flag. The response counts the rows updated, which is 0 when no profile has
 * that login; no row is created.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.mailbox.cmd.server.LoadMailCheckProfileCommand;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailboxProfile;

/**
 * Stores for an account whether the server wants its mail checked in the background.
 */
public class UpdateMailCheckProfileCommand extends DatabaseCommand2<LoadMailCheckProfileCommand.MailCheckProfile, MailboxProfile, String> {

    /**
     * The login picks the row, since the params carry only the flag.
     */
    private final String mLogin;

    public UpdateMailCheckProfileCommand(Context context, String login, LoadMailCheckProfileCommand.MailCheckProfile profile) {
        super(context, MailboxProfile.class, profile);
        mLogin = login;
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> request(Dao<MailboxProfile, String> dao) throws SQLException {
        UpdateBuilder<MailboxProfile, String> update = dao.updateBuilder();
        update.updateColumnValue(MailboxProfile.COL_NAME_MAIL_CHECK_DISABLED, getParams().isMailCheckDisabled());
        update.where().eq(MailboxProfile.COL_NAME_LOGIN, mLogin);
        return new AsyncDbHandler.CommonResponse<>(update.update());
    }
}

/*
 * Replaces one account's filter rows by deleting them by account and then creating each given
 * entity, and afterwards makes sure a folder group row exists.
 */
package ru.pelraro.mailbox.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.pushfilters.PushFilter;
import ru.pelraro.mailbox.content.pushfilters.PushFilterEntity;
import ru.pelraro.mailbox.content.pushfilters.PushGroupFilterEntity;

/**
 * Stores the folder filters the server gave for one account in place of the account's stored ones,
 * and turns the folder filter group on, so the stored folders are the ones pushed.
 */
public class StorePushFiltersDbCommand extends DatabaseCommand2<List<PushFilterEntity>, PushFilterEntity, Integer> {

    private final String mAccount;

    public StorePushFiltersDbCommand(Context context, String account, List<PushFilterEntity> filters) {
        super(context, PushFilterEntity.class, filters);
        mAccount = account;
    }

    @Override
    public AsyncDbHandler.CommonResponse<PushFilterEntity, Integer> request(Dao<PushFilterEntity, Integer> dao) throws SQLException {
        DeleteBuilder<PushFilterEntity, Integer> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().eq(PushFilterEntity.COL_NAME_ACCOUNT, mAccount);
        // Deleting first removes filters the server no longer lists; rows of other accounts stay.
        deleteBuilder.delete();
        for (PushFilterEntity filter : getParams()) {
            // Each entity is inserted as given, so its account column is whatever the entity
            // holds, not mAccount.
            dao.create(filter);
        }
        @SuppressWarnings("unchecked")
        Dao<PushGroupFilterEntity, Long> groupDao = getDao(PushGroupFilterEntity.class);
        // A group row, switched on, is created only when no row of the folder type exists; an
        // existing row, on or off, is left unchanged.
        if (groupDao.queryForEq(PushGroupFilterEntity.COL_NAME_ITEM_TYPE, PushFilter.Type.FOLDER).isEmpty()) {
            groupDao.create(new PushGroupFilterEntity(PushFilter.Type.FOLDER, true));
        }
        // The count is the number of filters given, not a count read from the table.
        return new AsyncDbHandler.CommonResponse<>(getParams().size());
    }
}

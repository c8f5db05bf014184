/*
 * Takes no params. Reads all push filter rows through the main DAO and all group rows through a
 * second DAO from getDao, then returns the filters with their count plus a FilterAccessor built
 * from both lists.
 */
package ru.pelraro.mailbox.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.pushfilters.FilterAccessor;
import ru.pelraro.mailbox.content.pushfilters.PushFilterEntity;
import ru.pelraro.mailbox.content.pushfilters.PushGroupFilterEntity;

/**
 * Reads every stored push filter with the group switches; the response's object is a
 * {@link FilterAccessor} over them.
 */
public class LoadFiltersDbCommand extends DatabaseCommand2<Void, PushFilterEntity, Integer> {

    public LoadFiltersDbCommand(Context context) {
        super(context, PushFilterEntity.class, null);
    }

    @Override
    public AsyncDbHandler.CommonResponse<PushFilterEntity, Integer> request(Dao<PushFilterEntity, Integer> dao) throws SQLException {
        @SuppressWarnings("unchecked")
        Dao<PushGroupFilterEntity, Object> groupDao = getDao(PushGroupFilterEntity.class);
        // Reads the filters of all accounts, with no condition; the response count is the list
        // size.
        List<PushFilterEntity> items = dao.queryForAll();
        return new AsyncDbHandler.CommonResponse<PushFilterEntity, Integer>(items, items.size(),
                new FilterAccessor(groupDao.queryForAll(), items));
    }
}

/*
 * Empties every advertising-related table in one pass. request ignores both the DAO it is given
 * and the params. It walks the list of entity classes and clears each table through the connection
 * source of that class's own DAO, adding up the values clearTable returns. It runs on the
 * "DATABASE" executor.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.content.AdsMailCategoryEntity;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.AdsStatistic;
import ru.pelraro.mailbox.content.AdsWhitelistEntity;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.AdvertisingParameters;
import ru.pelraro.mailbox.content.AdvertisingSettingsImpl;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.Interstitial;

public class ClearAdsContentCommand extends DatabaseCommand2<Class<ClearAdsContentCommand>, BannersContent, Integer> {

    /**
     * Tables are cleared in this list order. Every class listed must have a DAO available through
     * getDao.
     */
    private final List<Class<?>> entityClasses = Arrays.asList(
            AdvertisingParameters.class,
            AdvertisingBanner.class,
            AdvertisingSettingsImpl.class,
            AdsProvider.class,
            AdsWhitelistEntity.class,
            AdsStatistic.class,
            BannersContent.class,
            Interstitial.class,
            AdsMailCategoryEntity.class
    );

    public ClearAdsContentCommand(Context context) {
        super(context, BannersContent.class, ClearAdsContentCommand.class);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getSingleCommandExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<BannersContent, Integer> request(Dao<BannersContent, Integer> dao) throws SQLException {
        int count = 0;
        for (Class clazz : entityClasses) {
            // An SQLException ends the loop. Tables earlier in the list stay cleared, and the
            // exception propagates.
            count += TableUtils.clearTable(getDao(clazz).getConnectionSource(), clazz);
        }
        return new AsyncDbHandler.CommonResponse<>(count);
    }
}

/*
 * Deletes stored banner content for the given ad locations, together with each content's banners,
 * whitelist, mail categories, statistics and settings. For each location, every content's child
 * rows are deleted first, then all contents of that location in one call. LocationsParams holds
 * the locations with value equality, so two requests for the same list compare equal.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import ru.pelraro.mailbox.content.AdsMailCategoryEntity;
import ru.pelraro.mailbox.content.AdsStatistic;
import ru.pelraro.mailbox.content.AdsWhitelistEntity;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.AdvertisingSettingsImpl;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ClearBannersContentCommand")
public class ClearBannersContentCommand extends DatabaseCommand2<ClearBannersContentCommand.LocationsParams, BannersContent, Integer> {
    private static final Log log = Log.getLog(ClearBannersContentCommand.class);

    public ClearBannersContentCommand(Context context, LocationsParams params) {
        super(context, BannersContent.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<BannersContent, Integer> request(Dao<BannersContent, Integer> dao) throws SQLException {
        int result = 0;
        for (Advertising.Location location : getParams().getLocations()) {
            // A location with no stored content yields an empty collection and adds nothing to the
            // result.
            Collection<BannersContent> allContent = dao.queryForEq("location", location);
            for (BannersContent bannersContent : allContent) {
                //delete child
                getDao(AdvertisingBanner.class).delete(bannersContent.getBanners());
                getDao(AdsWhitelistEntity.class).delete(bannersContent.getWhitelist());
                getDao(AdsMailCategoryEntity.class).delete(bannersContent.getMailCategories());
                getDao(AdsStatistic.class).delete(bannersContent.getStatistics());
                getDao(AdvertisingSettingsImpl.class).delete(bannersContent.getSettings());
            }
            // The result counts only BannersContent rows, not the child rows deleted above.
            result += dao.delete(allContent);
        }
        return new AsyncDbHandler.CommonResponse<>(result);
    }

    /**
     * Locations keep their order, and equality depends on it: (A, B) is not equal to (B, A). With
     * no locations, request deletes nothing and returns 0.
     */
    public static class LocationsParams {
        private final List<Advertising.Location> locations;

        public LocationsParams(Advertising.Location... locations) {
            // Arrays.asList wraps the varargs array without copying it, so the list is fixed-size
            // and reflects later changes to an array the caller passed in.
            this.locations = Arrays.asList(locations);
        }

        List<Advertising.Location> getLocations() {
            return locations;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            LocationsParams params = (LocationsParams) o;

            return locations.equals(params.locations);

        }

        @Override
        public int hashCode() {
            return locations.hashCode();
        }
    }
}

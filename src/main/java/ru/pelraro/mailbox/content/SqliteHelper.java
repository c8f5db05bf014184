/*
 * Opens the mailbox SQLite database through an ORMLite open helper and manages the tables of a
 * fixed, ordered set of entity classes. Creating, dropping and clearing all walk that set through
 * applyToEntities, with a one-method callback per class. An upgrade first runs a cleaner chosen by
 * the old version, then a migration built for the old and new versions. If either throws, and on
 * any downgrade, every table is dropped and recreated empty. A loading indicator's trace is
 * started and stopped around each upgrade.
 */
package ru.pelraro.mailbox.content;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import ru.pelraro.fragments.mailbox.MailboxLoadingIndicator;
import ru.pelraro.mailapp.service.profilesharing.UserProfileData;
import ru.pelraro.mailbox.content.migration.CleanUpFactory;
import ru.pelraro.mailbox.content.migration.MailboxGraphMigrationFactory;
import ru.pelraro.mailbox.content.migration.Migration;
import ru.pelraro.mailbox.content.pushfilters.PushFilterActionEntity;
import ru.pelraro.mailbox.content.pushfilters.PushFilterEntity;
import ru.pelraro.mailbox.content.pushfilters.PushGroupFilterEntity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.NewMailPush;

@LogConfig(logTag = "SqliteHelper", logLevel = Level.D)
public class SqliteHelper extends SecureOrmLiteSqliteOpenHelper implements Migration {

    /**
     * The open helper compares this with the version stored in the file to choose between
     * onCreate, onUpgrade and onDowngrade; both versions then reach the migration factory.
     */
    static final int DB_VERSION = 164;
    static final String DB_NAME = "mailbox_db";

    private static final Log LOG = Log.getLog(SqliteHelper.class);
    private final Application mContext;

    /**
     * A LinkedHashSet keeps insertion order, so tables are created, dropped and cleared in the
     * order below; a class missing from this set gets no table from onCreate or migrate.
     */
    private static final Set<Class<?>> sEntities = new LinkedHashSet<>();
    static {
        sEntities.add(MailBoxFolder.class);
        sEntities.add(Attach.class);
        sEntities.add(MailMessageContent.class);
        sEntities.add(MailMessage.class);
        sEntities.add(MailboxProfile.class);
        sEntities.add(AttachLink.class);
        sEntities.add(AttachCloud.class);
        sEntities.add(AttachCloudStock.class);
        sEntities.add(AttachMoney.class);
        sEntities.add(Filter.class);
        sEntities.add(FilterCondition.class);
        sEntities.add(NewMailPush.class);
        sEntities.add(BannersContent.class);
        sEntities.add(Interstitial.class);
        sEntities.add(AdvertisingSettingsImpl.class);
        sEntities.add(AdvertisingBanner.class);
        sEntities.add(AdsStatistic.class);
        sEntities.add(AdsProvider.class);
        sEntities.add(AdvertisingUrl.class);
        sEntities.add(MailThread.class);
        sEntities.add(MailThreadRepresentation.class);
        sEntities.add(AttachPersistInfo.class);
        sEntities.add(RemovedAttachedFileIndex.class);
        sEntities.add(SendMessagePersistParamsImpl.class);
        sEntities.add(PushFilterEntity.class);
        sEntities.add(PushFilterActionEntity.class);
        sEntities.add(PushGroupFilterEntity.class);
        sEntities.add(UserProfileData.class);
        sEntities.add(AdvertisingParameters.class);
        sEntities.add(AdsWhitelistEntity.class);
        sEntities.add(RecentMailboxSearch.class);
        sEntities.add(AdsMailCategoryEntity.class);
        sEntities.add(MetaThread.class);
    }


    public SqliteHelper(Context context) {
        this(context, DB_NAME);
    }

    public SqliteHelper(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
        // Only the application context is kept, so the helper holds no Activity; the cast expects
        // getApplicationContext to return an Application.
        mContext = (Application) context.getApplicationContext();
    }

    /**
     * Returns the static set itself, not a copy, so anything added through it changes what every
     * helper creates and drops.
     */
    public static Set<Class<?>> getEntities() {
        return sEntities;
    }

    @Override
    public void onCreate(SQLiteDatabase database, final ConnectionSource connectionSource) {
        LOG.d("onCreate(" + DB_NAME + ", " + DB_VERSION + ")");
        applyToAllEntities(new ClassSpecificOperation() {
            @Override
            public void performOperationOverClass(Class<?> entityClass) {
                try {
                    // createTableIfNotExists lets this run over a database that already has some
                    // tables; a failure for one class is printed and the loop moves on to the next
                    // class.
                    TableUtils.createTableIfNotExists(connectionSource, entityClass);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource source, int oldVersion, int newVersion) {
        try {
            // Started before the cleanup and stopped in finally, so the trace spans the whole
            // upgrade, including a fallback rebuild.
            MailboxLoadingIndicator.from(getApplicationContext()).getTrace().start();
            // The old rows are trimmed to what is kept before the steps copy them around.
            cleanUpBefore(oldVersion, database);
            // The factory gets both versions, e.g. 160 and 164 when a version-160 file is opened
            // with DB_VERSION 164, and the migration it returns runs on the same database handle.
            new MailboxGraphMigrationFactory(mContext)
                    .createMigration(oldVersion, newVersion)
                    .migrate(database);
        } catch (Exception e) {
            LOG.e("onUpgrade", e);
            e.printStackTrace();
            recreateDbSchema(database);
        } finally {
            MailboxLoadingIndicator.from(getApplicationContext()).getTrace().stop();
        }
    }

    /**
     * Drops and recreates every entity table via migrate; a SQLException is logged and not
     * rethrown, so onUpgrade and onDowngrade still return normally.
     */
    private void recreateDbSchema(SQLiteDatabase database) {
        try {
            migrate(database);
        } catch (SQLException e) {
            LOG.e("onUpgrade", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Downgrades get no migration: the tables are rebuilt empty under the current version.
        LOG.w("onDowngrade from " + oldVersion + " to " + newVersion);
        recreateDbSchema(database);
    }

    public void clearTables() {
        applyToAllEntities(new ClassSpecificOperation() {
            @Override
            public void performOperationOverClass(Class<?> entityClass) {
                try {
                    // The DAO cache is cleared before the table so no cached object is left for a
                    // deleted row; a null cache means this DAO has no object cache.
                    ObjectCache objectCache = getDao(entityClass).getObjectCache();
                    if(objectCache != null) {
                        objectCache.clearAll();
                    }
                    TableUtils.clearTable(connectionSource, entityClass);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only the in-memory DAO caches are emptied; rows stay in the tables and are read from the
     * database again on the next query.
     */
    public void purgeCache() {
        applyToAllEntities(new ClassSpecificOperation() {
            @Override
            public void performOperationOverClass(Class<?> entityClass) {
                try {
                    ObjectCache objectCache = getDao(entityClass).getObjectCache();
                    if(objectCache != null) {
                        objectCache.clearAll();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void clearCache() {
        // Only the attachment, message content and message tables are emptied; a HashSet gives
        // these three no fixed order.
        Set<Class<?>> entities = new HashSet<>();
        entities.add(Attach.class);
        entities.add(MailMessageContent.class);
        entities.add(MailMessage.class);
        applyToEntities(new ClassSpecificOperation() {
            @Override
            public void performOperationOverClass(Class<?> entityClass) {
                try {
                    ObjectCache objectCache = getDao(entityClass).getObjectCache();
                    if (objectCache != null) {
                        // Unlike clearTables, this removes only the cache entries of this class,
                        // not the whole cache.
                        objectCache.clear(entityClass);
                    }
                    TableUtils.clearTable(connectionSource, entityClass);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }, entities);
    }

    private void cleanUpBefore(int version, SQLiteDatabase database) throws SQLException {
        // The cleaner is chosen by the version being upgraded from, and it works on the raw
        // database before any migration step.
        new CleanUpFactory().getCleaner(version).cleanUp(database);
    }

    /**
     * Implements Migration by dropping each entity table, ignoring errors such as a missing table,
     * then recreating all of them through onCreate on a connection source that wraps this same
     * database handle.
     */
    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        final AndroidConnectionSource dbConnectionSource = new AndroidConnectionSource(database);
        applyToAllEntities(new ClassSpecificOperation() {
                               @Override
                               public void performOperationOverClass(Class<?> entityClass) {
                                   try {
                                       TableUtils.dropTable(dbConnectionSource, entityClass, true);
                                   } catch (SQLException e) {
                                       e.printStackTrace();
                                   }
                               }
                           }
        );
        onCreate(database, dbConnectionSource);
    }

    private void applyToAllEntities(ClassSpecificOperation classSpecificOperation) {
        applyToEntities(classSpecificOperation, sEntities);
    }

    private void applyToEntities(ClassSpecificOperation classSpecificOperation, Collection<Class<?>> entities) {
        // Runs the operation once per class in the collection's iteration order; each operation
        // handles its own SQLException, so one failing class does not stop the rest.
        for (Class<?> entity : entities) {
            classSpecificOperation.performOperationOverClass(entity);
        }
    }

    private interface ClassSpecificOperation {
        void performOperationOverClass(Class<?> entityClass);
    }

    public Application getApplicationContext() {
        return mContext;
    }

    public static int getDbVersion(){
        return DB_VERSION;
    }
}

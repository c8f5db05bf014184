/*
 * Caches one DAO per entity class on top of the superclass's getDao. A lookup reads the cache
 * first. On a miss it builds a DAO, using the registered BaseDaoCreator for the seven listed
 * entity classes or the superclass for any other class, and stores it with putIfAbsent so that
 * concurrent callers share one instance.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.mailbox.content.impl.BaseDaoCreator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D)
public abstract class CachedDaoSqliteOpenHelper extends BaseSqliteOpenHelper {
	public static final Log LOG = Log.getLog(CachedDaoSqliteOpenHelper.class);
	/**
	 * Keyed by entity class. Nothing in this class removes entries, so a cached DAO is reused for
	 * the life of the helper.
	 */
	private final ConcurrentHashMap<Class, Dao> mDaoCache = new ConcurrentHashMap<Class, Dao>();
	/**
	 * Classes in this map get their DAO from their creator instead of from the superclass. Two of
	 * them use specialised creator subclasses. The double-brace form fills the map as the field is
	 * initialised.
	 */
	private final Map<Class, BaseDaoCreator<?, ?>> mUpdatableDaoList = new ConcurrentHashMap<Class, BaseDaoCreator<?, ?>>() {{
		put(MailboxProfile.class, new BaseDaoCreator<>(MailboxProfile.class));
		put(MailBoxFolder.class, new BaseDaoCreator<>(MailBoxFolder.class));
		put(MailMessage.class, new BaseDaoCreator<>(MailMessage.class));
		put(MailMessageContent.class, new BaseDaoCreator<>(MailMessageContent.class));
		put(MailThreadRepresentation.class, new BaseDaoCreator.MailThreadRepresentationDaoCreator(MailThreadRepresentation.class));
		put(MailThread.class, new BaseDaoCreator.MailThreadDaoCreator(MailThread.class));
		put(MetaThread.class, new BaseDaoCreator<>(MetaThread.class));
	}};

	public CachedDaoSqliteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
		D dao = (D) mDaoCache.get(clazz);
		if (dao == null) {
			// Only a cache miss reaches this check, so using an already cached DAO on the main
			// thread is not logged.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				LOG.w("Executed on main thread");
			}
			// Two threads can both miss and both call createDao. putIfAbsent keeps the first
			// stored DAO and the re-read below makes every caller return that one, so the loser's
			// DAO is dropped.
			mDaoCache.putIfAbsent(clazz, createDao(clazz));
			dao = (D) mDaoCache.get(clazz);
		}
		return dao;
	}

	@SuppressWarnings("unchecked")
	<T> Dao createDao(Class<T> clazz) throws SQLException {
		// Any class without a registered creator falls back to the superclass's own getDao.
		return mUpdatableDaoList.containsKey(clazz) ? mUpdatableDaoList.get(clazz).createDao(getConnectionSource()) : super.getDao(clazz);
	}

	/**
	 * Returns the live map rather than a copy, so a change affects later createDao calls for
	 * classes that are not yet cached.
	 */
	Map<Class, BaseDaoCreator<?, ?>> getUpdatableDaoList() {
		return mUpdatableDaoList;
	}

}

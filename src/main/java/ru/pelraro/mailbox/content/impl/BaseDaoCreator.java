/*
 * Makes ORMLite DAOs for one entity class from a connection source. The nested subclasses change
 * nothing; they only give the DAOs of threads and thread representations their own creator types.
 */
package ru.pelraro.mailbox.content.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Creates the DAO of an entity the data manager keeps in its in-memory caches. The DAO has no
 * object cache of its own: rows are changed by update statements too, which such a cache would
 * not see.
 */
public class BaseDaoCreator<T, ID> {

    private final Class<T> mDataClass;

    public BaseDaoCreator(Class<T> dataClass) {
        mDataClass = dataClass;
    }

    /**
     * DaoManager keeps DAOs per connection source and class, so repeated calls may return the same
     * DAO.
     */
    public Dao<T, ID> createDao(ConnectionSource connectionSource) throws SQLException {
        return DaoManager.createDao(connectionSource, mDataClass);
    }

    /**
     * The DAO of thread representations, whose rows point at their thread.
     */
    public static class MailThreadRepresentationDaoCreator<T, ID> extends BaseDaoCreator<T, ID> {

        public MailThreadRepresentationDaoCreator(Class<T> dataClass) {
            super(dataClass);
        }
    }

    /**
     * The DAO of threads, which thread representations point at.
     */
    public static class MailThreadDaoCreator<T, ID> extends BaseDaoCreator<T, ID> {

        public MailThreadDaoCreator(Class<T> dataClass) {
            super(dataClass);
        }
    }
}

/*
 * Keeps cleaners in a set sorted by schema version and, for a requested version, returns the
 * cleaner registered at the highest version not above it. Subclasses fill the set through
 * addEntry, and getCleaner probes it with a version-only entry whose cleaner is null. Entries
 * compare and are equal by version alone, so a cleaner's identity never affects lookup.
 */
package ru.pelraro.mailbox.content.migration;

import java.util.TreeSet;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Хранит очистители, привязанные к версиям схемы, и выдаёт очиститель
 * для ближайшей версии, не превышающей заданную.
 */

@LogConfig(logLevel = Level.D, logTag = "AbstractCleanUpFactory")
public abstract class AbstractCleanUpFactory {

    private static final Log LOG = Log.getLog(AbstractCleanUpFactory.class);

    private TreeSet<CleanUpEntry> mEntries = new TreeSet<>();

    /**
     * A second cleaner for a version already present is dropped, since TreeSet.add keeps the
     * existing equal entry.
     */
    protected void addEntry(int version, Cleaner cleaner) {
        mEntries.add(new CleanUpEntry(version, cleaner));
    }

    public Cleaner getCleaner(int oldVersion) {
        LOG.d("old version : " + oldVersion);
        if (oldVersion < 0) {
            throw new IllegalArgumentException("Version is negative. Version = " + oldVersion);
        }
        CleanUpEntry entry = new CleanUpEntry(oldVersion, null);
        // Example: with entries at 48 and 52, version 50 finds 48, version 52 or above finds 52,
        // and version 40 finds nothing, so null is returned.
        CleanUpEntry floor = mEntries.floor(entry);
        LOG.d("CleanUpEntry : " + floor);
        return floor == null ? null : floor.getCleaner();
    }

    private static class CleanUpEntry implements Comparable<CleanUpEntry> {
        private final int mVersion;

        private final Cleaner mCleaner;

        CleanUpEntry(int version, Cleaner cleaner) {
            mVersion = version;
            mCleaner = cleaner;
        }

        public Cleaner getCleaner() {
            return mCleaner;
        }

        public int getVersion() {
            return mVersion;
        }

        @Override
        public int compareTo(CleanUpEntry another) {
            return mVersion - another.mVersion;
        }

        @Override
        public boolean equals(Object o) {
            return this == o || o instanceof CleanUpEntry && mVersion == ((CleanUpEntry) o).mVersion;

        }

        @Override
        public int hashCode() {
            return mVersion;
        }

        @Override
        public String toString() {
            return "CleanUpEntry{" +
                    "mVersion=" + mVersion +
                    ", mCleaner=" + mCleaner +
                    '}';
        }
    }
}

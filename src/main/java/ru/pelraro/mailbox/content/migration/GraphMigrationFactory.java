/*
 * Builds the migration between two schema versions from a graph whose nodes are version numbers
 * and whose edges are single-step migrations registered by a subclass. Each createMigration call
 * fills a new collector through collectMigrations, asks the graph for a path from the start
 * version to the target, and wraps the migrations on that path in one MigrationComposite.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;

import java.util.List;

import ru.pelraro.util.log.Log;

public abstract class GraphMigrationFactory extends BaseMigrationFactory {

    private static final Log LOG = Log.getLog(GraphMigrationFactory.class);

    public GraphMigrationFactory(Context context) {
        super(context);
    }

    @Override
    public Migration createMigration(int fromVersion, int toVersion) throws IllegalArgumentException {
        LOG.i("Create migration from: " + fromVersion + " to: " + toVersion);
        // A fresh collector per call means registrations never pile up across repeated calls.
        final MigrationsCollector collector = new MigrationsCollector();
        collectMigrations(collector);
        return new MigrationComposite(collector.getMigrationsList(fromVersion, toVersion));
    }

    protected abstract void collectMigrations(MigrationsCollector collector);

    public static class MigrationsCollector {
        private final DirectedAcyclicGraph<Integer, Migration> mGraph = new DirectedAcyclicGraph<>();

        public void add(Migration migration, int fromVersion, int toVersion) {
            mGraph.addEdge(fromVersion, toVersion, migration);
        }

        /**
         * Registers consecutive one-version steps in argument order. Starting at 5 with three
         * migrations adds the edges 5 to 6, 6 to 7 and 7 to 8.
         */
        public void addSequenceStartingAt(int versionStart, Migration... migrations) {
            for (Migration next : migrations) {
                add(next, versionStart, versionStart + 1);
                versionStart++;
            }
        }

        private List<Migration> getMigrationsList(int fromVersion, int toVersion) {
            return mGraph.findPath(fromVersion, toVersion);
        }
    }

}

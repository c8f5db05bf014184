/*
 * Registers the bitmap cache schema migrations: DropDiskCacheMigration for each start value 1
 * through 5 with end value 6, and ImageParametersMigration for 6 to 7.
 */
package ru.pelraro.util.bitmapfun.upgrade.migrations;

import android.content.Context;

import ru.pelraro.mailbox.content.migration.GraphMigrationFactory;

public class BitmapCacheMigrationFactory extends GraphMigrationFactory {

    public BitmapCacheMigrationFactory(Context context) {
        super(context);
    }

    @Override
    protected void collectMigrations(MigrationsCollector collector) {
        for (int i = 1; i < 6; i++) {
            collector.add(new DropDiskCacheMigration(getContext()), i, 6);
        }
        collector.add(new ImageParametersMigration(getContext()), 6, 7);
    }

}

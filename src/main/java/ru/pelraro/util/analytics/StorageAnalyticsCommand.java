/*
 * Measures app storage for analytics: the per-account attachment cache sizes (total, largest and
 * average) and the mail database size (total and per account). It runs on the FILE_IO executor,
 * does nothing when there are no accounts, and always returns an OK status. Sizes are bucketed by
 * two SizeRangeFormatter subclasses and sent as one event. The event is skipped if the context is
 * AnalyticsExempt or any size is negative.
 */
package ru.pelraro.util.analytics;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.AttachFileCache;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.BaseSqliteOpenHelper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;

@LogConfig(logTag = "StorageAnalyticsCommand", logLevel = Level.D)
public class StorageAnalyticsCommand extends Command {
    private static final Log log = Log.getLog(StorageAnalyticsCommand.class);
    private final Context context;
    private final AccountManagerWrapper accountsProvider;
    private final BaseSqliteOpenHelper dbHelper;
    private final AttachFileCache settings;

    public StorageAnalyticsCommand(Context context, AccountManagerWrapper accountsProvider, BaseSqliteOpenHelper dbHelper, AttachFileCache settings) {
        super(null);
        this.context = context;
        this.accountsProvider = accountsProvider;
        this.dbHelper = dbHelper;
        this.settings = settings;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("FILE_IO");
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext context) {
        return collectStats(context);
    }

    @Nullable
    protected CommandStatus<?> collectStats(CommandContext context) {
        Account[] accounts = accountsProvider.getAccounts();
        // This guard also prevents division by zero in the per-account averages computed below.
        if (accounts.length > 0) {
            reportStorageSizes(accounts);
        }
        return new CommandStatus.OK<>();
    }

    private void reportStorageSizes(Account[] accounts) {
        AccountSizeTotals totals = computeAccountSizes(accounts);
        long dbSize = dbHelper.getSizeInBytes();
        sendStorageEvent(context,
                totals.total, totals.max,
                totals.average,
                dbSize,
                dbSize / accounts.length);
    }

    private AccountSizeTotals computeAccountSizes(Account[] accounts) {
        AccountSizeTotals totals = new AccountSizeTotals();
        for (Account account : accounts) {
            // Each account's cache directory is looked up by account name.
            long accountCacheSize = FileUtils.getSize(settings.getCacheDir(account.name));
            totals.total += accountCacheSize;
            // max starts at 0, so if every cache is empty it stays 0.
            totals.max = Math.max(accountCacheSize, totals.max);
        }
        // Also integer division, so the fractional part of the average is dropped.
        totals.average = totals.total / accounts.length;
        return totals;
    }

    @Analytics
    private void sendStorageEvent(Context context,
                                  Long imagesTotal,
                                  Long maxImagesPerAccount, Long avgImagesPerAccount,
                                  Long dbSize, Long avgDbPerAccount) {
        log.i("App storage state : " +
                "images_size_total=" + imagesTotal
                + ", max_images_size_per_account=" + maxImagesPerAccount
                + ", avg_images_size_per_account=" + avgImagesPerAccount
                + ", db_size=" + dbSize
                + ", avg_db_size_per_account="  + avgDbPerAccount);

        Map<String, String> nameValuePairs = new LinkedHashMap<>();
        // Each field gets its own formatter because the negative-input flag belongs to one
        // instance and is never cleared.
        SizeRangeFormatter imagesTotalFormatter = new ImagesSizeFormatter();
        nameValuePairs.put("images_size_total", String.valueOf(imagesTotalFormatter.formatRange(imagesTotal)));
        // Any negative size suppresses the whole event, though the log line above still records
        // the raw values.
        boolean hasInvalidInput = imagesTotalFormatter.hasNegativeInput();

        SizeRangeFormatter maxImagesFormatter = new ImagesSizeFormatter();
        nameValuePairs.put("max_images_size_per_account", String.valueOf(maxImagesFormatter.formatRange(maxImagesPerAccount)));
        hasInvalidInput = hasInvalidInput || maxImagesFormatter.hasNegativeInput();

        SizeRangeFormatter avgImagesFormatter = new ImagesSizeFormatter();
        nameValuePairs.put("avg_images_size_per_account", String.valueOf(avgImagesFormatter.formatRange(avgImagesPerAccount)));
        hasInvalidInput = hasInvalidInput || avgImagesFormatter.hasNegativeInput();

        SizeRangeFormatter dbSizeFormatter = new DbSizeFormatter();
        nameValuePairs.put("db_size", String.valueOf(dbSizeFormatter.formatRange(dbSize)));
        hasInvalidInput = hasInvalidInput || dbSizeFormatter.hasNegativeInput();

        SizeRangeFormatter avgDbFormatter = new DbSizeFormatter();
        nameValuePairs.put("avg_db_size_per_account", String.valueOf(avgDbFormatter.formatRange(avgDbPerAccount)));
        hasInvalidInput = hasInvalidInput || avgDbFormatter.hasNegativeInput();
        if (!(context instanceof AnalyticsExempt)) {
            if (!hasInvalidInput) {
                AnalyticsTracker.from(context).logEvent("AppSizeCalculated_Event", nameValuePairs);
            }
        }
    }

    /**
     * Uses buckets of 0.5 MiB labelled in MiB, so 700 KiB reads "0 - 0.5", and anything from 49.5
     * MiB up reads ">= 49.5".
     */
    public static class ImagesSizeFormatter extends SizeRangeFormatter{

        protected ImagesSizeFormatter() {
            super(50, 1024 * 1024);
        }
    }

    /**
     * Uses 1 MiB buckets, so 2,500,000 bytes (2.38 MiB) reads "2 - 3", and 99 MiB or more reads
     * ">= 99".
     */
    public static class DbSizeFormatter extends SizeRangeFormatter{

        protected DbSizeFormatter() {
            super(100, 1024 * 1024);
        }
    }


    /**
     * A mutable accumulator filled in by computeAccountSizes.
     */
    private static class AccountSizeTotals {
        long total;
        long max;
        long average;
    }
}

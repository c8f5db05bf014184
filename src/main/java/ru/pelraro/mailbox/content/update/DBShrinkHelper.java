/*
 * Copies data from a SQLite database into a fresh temporary database through a supplied Transfer,
 * then swaps the two database files. shrink first checks free space and then creates the temporary
 * database. It runs the Transfer through DataTransferrer and, on success, closes both databases
 * and swaps their files under a process-wide lock. Each outcome is sent as an analytics event
 * unless the context is AnalyticsExempt, and the temporary database is deleted on every exit path.
 */
package ru.pelraro.mailbox.content.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.StatFs;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.mailbox.content.SqliteHelper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "DBUpdateHelper")
public class DBShrinkHelper {

    private static final String TEMP_DB_NAME = "swap_db";
    private static final Log LOG = Log.getLog(DBShrinkHelper.class);

    public enum ShrinkResult {
        OK,
        NOT_ENOUGH_SPACE,
        TRANSFER_ERROR,
        SWAP_ERROR,
        UNEXPECTED_TRANSFER_ERROR
    }

    /**
     * Static, so swaps from every DBShrinkHelper instance in the process are serialized, not just
     * those of one instance.
     */
    private static final ReentrantLock sLock = new ReentrantLock();

    private final Context mContext;
    private final SwapFiles mSwapFiles;
    private final Transfer<TransferResult, SqliteHelper> mTransfer;

    public DBShrinkHelper(Context context, Transfer<TransferResult, SqliteHelper> transfer) {
        this(context, transfer, new SwapFiles());
    }

    public DBShrinkHelper(Context context, Transfer<TransferResult, SqliteHelper> transfer, SwapFiles swapFiles) {
        mContext = context;
        mTransfer = transfer;
        mSwapFiles = swapFiles;
    }

    public ShrinkResult shrink(SqliteHelper source, ShrinkTerminationCondition condition) {
        // Measures free space on the file system that holds the source database file.
        return shrink(source, new StatFs(source.getWritableDatabase().getPath()), condition);
    }

    public ShrinkResult shrink(SqliteHelper source, StatFs stat, ShrinkTerminationCondition condition) {
        reportShrinkStart();
        try {
            // Returning here still runs the finally block, which deletes any leftover temporary
            // database.
            if (!isEnoughSpace(stat, source)) {
                reportFail(ShrinkResult.NOT_ENOUGH_SPACE);
                return ShrinkResult.NOT_ENOUGH_SPACE;
            }
            SqliteHelper dest = createEmptyDatabase(TEMP_DB_NAME);
            DataTransferrer<SqliteHelper> transferrer = new DataTransferrer<SqliteHelper>(source, dest, mTransfer);
            TransferResult transferResult = transferrer.transfer(condition);
            if (TransferResult.isOk(transferResult)) {
                boolean swapped = swap(source.getWritableDatabase(), dest.getWritableDatabase());
                ShrinkResult shrinkResult = ShrinkResult.OK;
                if (swapped) {
                    reportShrinkSuccess();
                } else {
                    shrinkResult = ShrinkResult.SWAP_ERROR;
                    reportFail(shrinkResult);
                }
                return shrinkResult;
            } else {
                LOG.w("DB update failed");
                // A non-OK result is cast to TransferResult.Failed to reach its error. A
                // TransferException is reported with the class it names as failed, and anything
                // else with its own class name. Both cases return TRANSFER_ERROR, so only the
                // analytics event tells them apart.
                Exception exception = ((TransferResult.Failed) transferResult).getError();
                if (exception instanceof TransferException) {
                    TransferException transferException = (TransferException) exception;
                    reportFail(ShrinkResult.TRANSFER_ERROR, transferException.getClassFailed().getName());
                } else {
                    reportFail(ShrinkResult.UNEXPECTED_TRANSFER_ERROR, exception.getClass().getName());
                }
                return ShrinkResult.TRANSFER_ERROR;
            }
        } finally {
            // Runs after success, failure and exceptions alike, so the database named swap_db is
            // deleted whatever the outcome.
            removeDatabase(TEMP_DB_NAME);
        }
    }

    boolean isEnoughSpace(StatFs stat, SqliteHelper source) {
        File db = new File(source.getWritableDatabase().getPath());
        // Free space must strictly exceed the current file size, so a 50 MB database with exactly
        // 50 MB free is rejected.
        return getAvailableSpaceInBytes(stat) > db.length();
    }

    SqliteHelper createEmptyDatabase(String name) {
        return new SqliteHelper(mContext, name);
    }

    boolean swap(SQLiteDatabase db1, SQLiteDatabase db2) {
        boolean swapped = false;
        sLock.lock();
        try {
            // Both connections are closed first so the file swap happens while neither database is
            // open.
            closeDbIfOpen(db1);
            closeDbIfOpen(db2);
            swapped = mSwapFiles.swapFiles(db1.getPath(), db2.getPath());
        } finally {
            sLock.unlock();
        }
        return swapped;
    }

    boolean removeDatabase(String name) {
        return mContext.getApplicationContext().deleteDatabase(name);
    }

    @SuppressLint("NewApi")
    private long getAvailableSpaceInBytes(StatFs stat) {
        // Before API 18 only int block values are available, so the block size is widened to long
        // before multiplying. For example, 4096 bytes times 1,000,000 blocks is 4,096,000,000,
        // which is beyond the int range.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                ((long) stat.getBlockSize() * stat.getAvailableBlocks()) :
                stat.getAvailableBytes();
    }

    private void closeDbIfOpen(SQLiteDatabase db) {
        if (db.isOpen()) {
            db.close();
        }
    }

    private Context getContext() {
        return mContext;
    }

    @Analytics
    public void reportFail(ShrinkResult failType, String failClassName) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("FailType", String.valueOf(failType));
        params.put("ClassName", String.valueOf(failClassName));
        // String.valueOf turns a null class name into the text null rather than failing, and the
        // event is skipped entirely for AnalyticsExempt contexts.
        if (!(context instanceof AnalyticsExempt)) {
            AnalyticsTracker.from(context).logEvent("ShrinkFail_Result", params);
        }
    }

    @Analytics
    public void reportFail(ShrinkResult failType) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("FailType", String.valueOf(failType));
        if (!(context instanceof AnalyticsExempt)) {
            AnalyticsTracker.from(context).logEvent("ShrinkFail_Result", params);
        }
    }

    @Analytics
    public void reportShrinkSuccess() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsExempt)) {
            AnalyticsTracker.from(context).logEvent("ShrinkOk_Result", params);
        }
    }

    @Analytics
    public void reportShrinkStart() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsExempt)) {
            AnalyticsTracker.from(context).logEvent("ShrinkStart_Event", params);
        }
    }
}

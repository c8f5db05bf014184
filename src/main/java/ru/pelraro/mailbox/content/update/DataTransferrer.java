/*
 * Binds a source and destination helper to a Transfer strategy and runs it with the caller's
 * termination condition.
 */
package ru.pelraro.mailbox.content.update;

import android.database.sqlite.SQLiteOpenHelper;

public class DataTransferrer<T extends SQLiteOpenHelper> {

    private final T mFrom;
    private final T mTo;
    private final Transfer<TransferResult, T> mTransfer;

    public DataTransferrer(T from, T to, Transfer<TransferResult, T> transfer) {
        mFrom = from;
        mTo = to;
        mTransfer = transfer;
    }

    public TransferResult transfer(ShrinkTerminationCondition timeLimitCondition) {
        TransferResult result;
        // A missing Transfer yields a Failed result wrapping a TransferException that names
        // NullPointerException, instead of throwing, so callers handle it like any other transfer
        // failure.
        if (mTransfer == null) {
            NullPointerException transferIsNotSpecified = new NullPointerException("Transfer is not supplied");
            result = new TransferResult.Failed(new TransferException(transferIsNotSpecified.getClass(), transferIsNotSpecified));
        } else {
            result = mTransfer.transfer(mFrom, mTo, timeLimitCondition);
        }
        return result;
    }
}

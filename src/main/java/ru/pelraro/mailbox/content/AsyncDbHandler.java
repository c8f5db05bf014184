/*
 * The outer holder of CommonResponse, the result value that database requests hand back. Each
 * public constructor fills one shape of result, and the private constructor sets the other fields
 * to null or 0. isFailed tells whether the error shape was used; the undo snapshot is attached
 * after construction.
 */
package ru.pelraro.mailbox.content;

import java.util.List;

import ru.pelraro.mailbox.cmd.database.UndoHolder;

/**
 * Holds the result type that database commands hand back.
 */
public class AsyncDbHandler {

    /**
     * What a database request produced: rows, one row with a count, a plain count, any other
     * object, or the error that stopped it. The undo snapshot, if the request saved one, travels
     * with it.
     */
    public static class CommonResponse<T, ID> {
        private final List<T> mList;
        private final T mItem;
        private final int mCount;
        private final Object mObj;
        private final Exception mError;
        /**
         * The undo snapshot is the only field that is not final, because it is set after the
         * response is built.
         */
        private UndoHolder mUndoHolder;

        private CommonResponse(List<T> list, T item, int count, Object obj, Exception error) {
            mList = list;
            mItem = item;
            mCount = count;
            mObj = obj;
            mError = error;
        }

        public CommonResponse(int count) {
            this(null, null, count, null, null);
        }

        public CommonResponse(Object obj) {
            this(null, null, 0, obj, null);
        }

        public CommonResponse(List<T> list) {
            // The count is the size of the list, or 0 for a null list.
            this(list, null, list == null ? 0 : list.size(), null, null);
        }

        public CommonResponse(T item, int count) {
            this(null, item, count, null, null);
        }

        /**
         * Here the count is given on its own and need not match the size of the list.
         */
        public CommonResponse(List<T> list, int count, Object obj) {
            this(list, null, count, obj, null);
        }

        public CommonResponse(Exception error) {
            this(null, null, 0, null, error);
        }

        public boolean isFailed() {
            return mError != null;
        }

        public Exception getError() {
            return mError;
        }

        public List<T> getList() {
            return mList;
        }

        public T getItem() {
            return mItem;
        }

        public int getCount() {
            return mCount;
        }

        public Object getObj() {
            return mObj;
        }

        public UndoHolder getUndoHolder() {
            return mUndoHolder;
        }

        public void setUndoHolder(UndoHolder undoHolder) {
            mUndoHolder = undoHolder;
        }

        @Override
        public String toString() {
            // Only the size of the list is printed, not its rows.
            return "CommonResponse{count=" + mCount + ", list=" + (mList == null ? null : mList.size())
                    + ", item=" + mItem + ", obj=" + mObj + ", error=" + mError + '}';
        }
    }
}

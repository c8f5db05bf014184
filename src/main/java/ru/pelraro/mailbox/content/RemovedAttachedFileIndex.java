/*
 * ORMLite row holding an int index and a foreign key to a SendMessagePersistParamsImpl row, which
 * SendMessageParams exposes as a collection. The foreign column carries a named database index so
 * rows can be looked up by their params. Copying, equality and hashing all use only the id and the
 * index.
 */
package ru.pelraro.mailbox.content;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.mailbox.content.cache.Copyable;

@DatabaseTable(tableName = RemovedAttachedFileIndex.TABLE_NAME)
public class RemovedAttachedFileIndex implements BaseColumns, Serializable, Identifier<Long>, Copyable<RemovedAttachedFileIndex> {

    public static final String TABLE_NAME = "removed_attached_file_indexes";

    public static final String SEND_PARAMS_ID = "send_params_id";

    private static final String COL_NAME_INDEX = "index";

    public static final String SEND_PARAMS_ID_INDEX = "removed_attached_file_send_params_id_index";

    @DatabaseField(columnName = "id", generatedId = true)
    private long _id;

    @DatabaseField(columnName = COL_NAME_INDEX)
    private int mIndex;

    /**
     * foreignAutoRefresh makes ORMLite load the referenced params object when this row is read,
     * rather than filling in only its id.
     */
    @DatabaseField(columnName = SEND_PARAMS_ID, foreign = true, foreignAutoRefresh = true, indexName = SEND_PARAMS_ID_INDEX)
    private SendMessagePersistParamsImpl mSendMessagePersistParams;

    /**
     * Needed by ORMLite to create instances when reading rows.
     */
    public RemovedAttachedFileIndex() {
    }

    public RemovedAttachedFileIndex(int index) {
        mIndex = index;
    }

    @Override
    public Long getId() {
        return _id;
    }

    @Override
    public void setId(Long id) {
        _id = id;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public SendMessagePersistParamsImpl getSendMessagePersistParams() {
        return mSendMessagePersistParams;
    }

    public void setSendMessagePersistParams(SendMessagePersistParamsImpl sendMessagePersistParams) {
        mSendMessagePersistParams = sendMessagePersistParams;
    }

    @Override
    public RemovedAttachedFileIndex copy() {
        // The copy keeps id and index; the params reference is not set and stays null.
        RemovedAttachedFileIndex index = new RemovedAttachedFileIndex();
        index._id = _id;
        index.mIndex = mIndex;
        return index;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RemovedAttachedFileIndex that = (RemovedAttachedFileIndex) o;

        // The params reference is not compared, so two unsaved instances (id 0) with the same
        // index are equal.
        if (_id != that._id) {
            return false;
        }
        return mIndex == that.mIndex;
    }

    @Override
    public int hashCode() {
        // The 64-bit id is folded into 32 bits by XOR of its high and low halves before the index
        // is mixed in.
        int result = (int) (_id ^ (_id >>> 32));
        result = 31 * result + mIndex;
        return result;
    }
}

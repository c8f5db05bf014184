/*
 * An ORMLite-mapped filter of one account, with its conditions held in a separate table linked by
 * a foreign key. Conditions loaded from the database arrive in an eager foreign collection and are
 * copied once into a plain list that the rest of the code reads and replaces. Setting the
 * conditions also rebuilds the stored display string of sender values. Equality compares the
 * scalar columns, not the condition list.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A server-side mail filter of one account: messages matching its conditions go to the
 * destination folder and may be marked read.
 */
@DatabaseTable(tableName = Filter.TABLE_NAME)
public class Filter implements Serializable, Identifier<String>, RawId<Integer> {

    public static final String TABLE_NAME = "filters_table";
    public static final String COL_NAME_GENERATED_ID = "id";
    public static final String COL_NAME_ID = "_id";
    public static final String COL_NAME_ACCOUNT = "account";
    public static final String COL_NAME_DEST_FOLDER = "dest_folder";
    public static final String COL_NAME_DEST_FOLDER_NAME = "dest_folder_name";
    public static final String COL_NAME_FROM = "from";
    public static final String COL_NAME_ENABLED = "is_enabled";
    public static final String COL_NAME_MARK_READ = "mark_read";
    public static final String COL_NAME_ORDER_INDEX = "order_index";
    public static final String ACCOUNT_INDEX = "filter_index";
    private static final long serialVersionUID = -4619212566618413290L;

    /**
     * The database row id; with the account it forms a unique combination, and ORMLite fills it in
     * on insert.
     */
    @DatabaseField(columnName = COL_NAME_GENERATED_ID, generatedId = true, uniqueCombo = true)
    private Integer mGeneratedId;
    /**
     * The server's id, distinct from the generated row id.
     */
    @DatabaseField(columnName = COL_NAME_ID)
    private String mId;
    @DatabaseField(columnName = COL_NAME_ACCOUNT, uniqueCombo = true, indexName = ACCOUNT_INDEX)
    private String mAccountName;
    @DatabaseField(columnName = COL_NAME_DEST_FOLDER)
    private long mDestFolder;
    @DatabaseField(columnName = COL_NAME_DEST_FOLDER_NAME)
    private String mDestFolderName;
    /** The senders of the from-conditions, joined, for display. */
    @DatabaseField(columnName = COL_NAME_FROM)
    private String mFromValues;
    @DatabaseField(columnName = COL_NAME_ENABLED)
    private boolean mEnabled;
    @DatabaseField(columnName = COL_NAME_MARK_READ)
    private boolean mMarkRead;
    @DatabaseField(columnName = COL_NAME_ORDER_INDEX)
    private int mOrderIndex;

    /**
     * Filled by ORMLite when a filter is read; stays null on a filter built in code.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<FilterCondition> mStoredConditions;
    /**
     * Not persisted; created from mStoredConditions on first use, then kept.
     */
    private List<FilterCondition> mConditions;

    public Filter() {
    }

    @Override
    public Integer getGeneratedId() {
        return mGeneratedId;
    }

    @Override
    public void setGeneratedId(Integer id) {
        mGeneratedId = id;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public void setId(String id) {
        mId = id;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    public long getDestFolder() {
        return mDestFolder;
    }

    public void setDestFolder(long destFolder) {
        mDestFolder = destFolder;
    }

    public String getDestFolderName() {
        return mDestFolderName;
    }

    public void setDestFolderName(String destFolderName) {
        mDestFolderName = destFolderName;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * Returns the mark-read flag, not any read state of the filter.
     */
    public boolean isRead() {
        return mMarkRead;
    }

    public void setMarkRead(boolean markRead) {
        mMarkRead = markRead;
    }

    public int getOrderIndex() {
        return mOrderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        mOrderIndex = orderIndex;
    }

    /**
     * Copies the stored collection only on the first call. Later changes to mStoredConditions are
     * not seen, and the caller gets the same mutable list each time.
     */
    public List<FilterCondition> getConditions() {
        if (mConditions == null) {
            mConditions = new ArrayList<>();
            if (mStoredConditions != null) {
                mConditions.addAll(mStoredConditions);
            }
        }
        return mConditions;
    }

    /**
     * The conditions now belong to this filter, so saving them stores them under it.
     */
    public void setConditions(List<FilterCondition> conditions) {
        // The given list is kept as is, not copied, so later changes to it show in getConditions
        // but not in mFromValues.
        mConditions = conditions;
        StringBuilder froms = new StringBuilder();
        // For conditions [from=a@x, subject=hi, from=b@y], every condition gets this filter as
        // owner, and mFromValues becomes "a@x, b@y".
        for (FilterCondition condition : conditions) {
            condition.setFilter(this);
            if (condition.isFrom()) {
                if (froms.length() > 0) {
                    froms.append(", ");
                }
                froms.append(condition.getValue());
            }
        }
        mFromValues = froms.toString();
    }

    /**
     * The conditions the filter matches messages by; the sender ones answer isFrom().
     */
    public List<FilterCondition> getFrom() {
        // Returns every condition, not only the sender ones; callers filter with isFrom.
        return getConditions();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Filter that = (Filter) o;
        // Compares the scalar fields, including the derived sender string, but not the generated
        // id or the condition list. Two rows with the same data but different row ids are
        // therefore equal.
        return (mId != null ? mId.equals(that.mId) : that.mId == null)
                && (mAccountName != null ? mAccountName.equals(that.mAccountName) : that.mAccountName == null)
                && mDestFolder == that.mDestFolder && mEnabled == that.mEnabled && mMarkRead == that.mMarkRead
                && mOrderIndex == that.mOrderIndex
                && (mDestFolderName != null ? mDestFolderName.equals(that.mDestFolderName) : that.mDestFolderName == null)
                && (mFromValues != null ? mFromValues.equals(that.mFromValues) : that.mFromValues == null);
    }

    @Override
    public int hashCode() {
        // Uses only mId and mAccountName, both of which equals compares, so equal filters always
        // have equal hash codes.
        int result = mId != null ? mId.hashCode() : 0;
        return 31 * result + (mAccountName != null ? mAccountName.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Filter{id=" + mId + ", account=" + mAccountName + ", dest=" + mDestFolder + ", from=" + mFromValues + '}';
    }
}

/*
 * One row of filter_action, recording the state a push filter item should get. Nothing on an
 * instance can be changed after it is built. The generated id is null until ORMLite inserts the
 * row.
 */
package ru.pelraro.mailbox.content.pushfilters;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A change of a push filter item made here and not yet sent to the server.
 */
@DatabaseTable(tableName = PushFilterActionEntity.TABLE_NAME)
public class PushFilterActionEntity implements BaseColumns, Serializable {

    public static final String TABLE_NAME = "filter_action";
    public static final String COL_NAME_ITEM = "item_id";
    public static final String COL_NAME_STATE = "state";
    public static final String ITEM_INDEX = "push_filter_action_index";
    private static final long serialVersionUID = 8712266098254130461L;

    @DatabaseField(generatedId = true, columnName = _ID)
    private Long mId;
    /**
     * As a foreign field, ORMLite stores only the referenced item's id in item_id. A loaded action
     * holds an item object with just that id set unless it is refreshed. The index speeds up
     * lookups by item.
     */
    @DatabaseField(columnName = COL_NAME_ITEM, foreign = true, indexName = ITEM_INDEX)
    private PushFilterEntity mItem;
    @DatabaseField(columnName = COL_NAME_STATE)
    private boolean mState;

    /**
     * Package-private, so ORMLite can create instances through reflection while other code must
     * give an item and a state.
     */
    PushFilterActionEntity() {
        // for ORMLite
    }

    public PushFilterActionEntity(PushFilterEntity item, boolean state) {
        mItem = item;
        mState = state;
    }

    public PushFilterEntity getItem() {
        return mItem;
    }

    public boolean getState() {
        return mState;
    }
}

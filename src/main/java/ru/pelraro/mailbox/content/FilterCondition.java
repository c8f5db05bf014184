/*
 * An ORMLite row holding one name/value condition of a Filter, linked to it through a foreign
 * column. That column is indexed so a filter's conditions can be looked up quickly. A condition
 * with the name "from" is a sender condition, and Filter gathers such values into its display
 * string.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One condition of a filter: a field name and the value it must hold, e.g. from = a@b.c.
 */
@DatabaseTable(tableName = FilterCondition.TABLE_NAME)
public class FilterCondition implements Serializable, RawId<Integer> {

    public static final String TABLE_NAME = "filter_conditions_table";
    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_NAME = "name";
    public static final String COL_NAME_VALUE = "value";
    public static final String COL_NAME_FILTER = "filter_id";
    public static final String FILTER_INDEX = "filter_condition_index";
    public static final String NAME_FROM = "from";
    private static final long serialVersionUID = 3378811431624418870L;

    @DatabaseField(columnName = COL_NAME_ID, generatedId = true)
    private Integer mGeneratedId;
    @DatabaseField(columnName = COL_NAME_NAME)
    private String mName;
    @DatabaseField(columnName = COL_NAME_VALUE)
    private String mValue;
    /**
     * ORMLite stores only the id of the owning filter in this column; Filter.setConditions assigns
     * it.
     */
    @DatabaseField(columnName = COL_NAME_FILTER, foreign = true, indexName = FILTER_INDEX)
    private Filter mFilter;

    /**
     * The no-argument constructor ORMLite uses to create rows it reads.
     */
    public FilterCondition() {
    }

    public FilterCondition(String name, String value) {
        mName = name;
        mValue = value;
    }

    @Override
    public Integer getGeneratedId() {
        return mGeneratedId;
    }

    @Override
    public void setGeneratedId(Integer id) {
        mGeneratedId = id;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Compares exactly and is case-sensitive: "From" or a null name gives false.
     */
    public boolean isFrom() {
        return NAME_FROM.equals(mName);
    }

    public void setFilter(Filter filter) {
        mFilter = filter;
    }

    @Override
    public String toString() {
        return "FilterCondition{" + mName + '=' + mValue + '}';
    }
}

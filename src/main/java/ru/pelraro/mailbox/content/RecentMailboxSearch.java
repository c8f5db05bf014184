/*
 * Stores one recent search as an ORMLite row holding a search text, a search type and a timestamp.
 * The constructor that takes a MailboxSearch keeps only one of its fields, picked by priority, and
 * stamps the current time. Equality and hashing use text, type and date but not the generated id,
 * so a row read back from the database equals an unsaved instance with the same three values.
 */
package ru.pelraro.mailbox.content;

import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.fragments.mailbox.SearchMailsFragment.SearchType;
import ru.pelraro.mailbox.MailboxSearch;

@DatabaseTable(tableName = RecentMailboxSearch.TABLE_NAME)
public class RecentMailboxSearch implements Serializable, Identifier<Long> {

    public static final int MAX_RECENT_SEARCHES_COUNT = 10;
    private static final long serialVersionUID = 3861686185805185789L;

    public static final String TABLE_NAME = "recent_search";

    public static final String COLUMN_NAME_SEARCH_TEXT = "search_text";
    @DatabaseField(columnName = COLUMN_NAME_SEARCH_TEXT)
    private String mSearchText;

    public static final String COLUMN_NAME_SEARCH_TYPE = "search_type";
    /**
     * DataType.ENUM_STRING stores the enum constant's name, so renaming a SearchType constant
     * leaves existing rows holding a name that no longer matches any constant.
     */
    @DatabaseField(columnName = COLUMN_NAME_SEARCH_TYPE, dataType = DataType.ENUM_STRING)
    private SearchType mSearchType;

    public static final String COLUMN_NAME_SEARCH_DATE = "search_date";
    /**
     * Milliseconds since the epoch; the MailboxSearch constructor fills it from
     * System.currentTimeMillis().
     */
    @DatabaseField(columnName = COLUMN_NAME_SEARCH_DATE)
    private long mSearchDate;

    /**
     * generatedId lets the database assign the id when the row is created; until then it stays 0.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long mId;

    @Override
    public Long getId() {
        return mId;
    }

    @Override
    public void setId(Long id) {
        // The Long is unboxed into a primitive, so passing null throws NullPointerException.
        mId = id;
    }

    /**
     * ORMLite needs a no-argument constructor to build instances when it reads rows.
     */
    public RecentMailboxSearch() {
    }

    /**
     * Priority is To, then From, then Subject, then the free search text; TextUtils.isEmpty treats
     * null and "" alike. A search with From "a" and Subject "b" becomes type FROM with text "a".
     * The TEXT branch is taken even when the free text itself is empty or null.
     */
    public RecentMailboxSearch(MailboxSearch search) {
        if (!TextUtils.isEmpty(search.getTo())) {
            setSearchType(SearchType.TO);
            setSearchText(search.getTo());
        } else if (!TextUtils.isEmpty(search.getFrom())) {
            setSearchType(SearchType.FROM);
            setSearchText(search.getFrom());
        } else if (!TextUtils.isEmpty(search.getSubject())) {
            setSearchType(SearchType.SUBJECT);
            setSearchText(search.getSubject());
        } else {
            setSearchText(search.getSearchText());
            setSearchType(SearchType.TEXT);
        }
        // The timestamp takes part in equals, so two entries built from the same query a
        // millisecond apart are not equal.
        setSearchDate(System.currentTimeMillis());
    }

    public String getSearchText() {
        return mSearchText;
    }

    public void setSearchText(String searchText) {
        mSearchText = searchText;
    }

    public SearchType getSearchType() {
        return mSearchType;
    }

    public void setSearchType(SearchType searchType) {
        mSearchType = searchType;
    }

    public long getSearchDate() {
        return mSearchDate;
    }

    public void setSearchDate(long searchDate) {
        mSearchDate = searchDate;
    }

    @Override
    public String toString() {
        // Only the text is returned, so this can be null for an entry created with the no-argument
        // constructor.
        return mSearchText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RecentMailboxSearch that = (RecentMailboxSearch) o;

        // The id is not compared, only date, text and type.
        if (mSearchDate != that.mSearchDate) {
            return false;
        }
        if (mSearchText != null ? !mSearchText.equals(that.mSearchText) : that.mSearchText != null) {
            return false;
        }
        return mSearchType == that.mSearchType;

    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal objects hash alike; the long date
        // is folded to 32 bits by XOR of its high and low halves.
        int result = mSearchText != null ? mSearchText.hashCode() : 0;
        result = 31 * result + (mSearchType != null ? mSearchType.hashCode() : 0);
        result = 31 * result + (int) (mSearchDate ^ (mSearchDate >>> 32));
        return result;
    }
}

/*
 * Mutable value object for one mail search, set field by field, passed between Android components
 * as a Parcelable or stored as a Serializable. The Parcel constructor and writeToParcel must
 * handle the same fields in the same order, so adding a field means changing both. Equality and
 * hashing cover only the criteria, so a search stays equal to itself while its server and loaded
 * counters change. Visitor lets other code build a query from the criteria without this class
 * knowing the query format.
 */
package ru.pelraro.mailbox;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;

/**
 * What the user searches mail for: free text or one field, narrowed by flags, dates, a folder or
 * a category. It also counts what the server found and how much of it is loaded.
 */
public class MailboxSearch implements Parcelable, Serializable {

    /**
     * Fixed so that Java serialization of a stored search survives recompiling while the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 4403912874457931512L;

    /**
     * Android's required factory; it rebuilds a search through the package-private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<MailboxSearch> CREATOR = new Parcelable.Creator<MailboxSearch>() {
        public MailboxSearch createFromParcel(Parcel source) {
            return new MailboxSearch(source);
        }

        public MailboxSearch[] newArray(int size) {
            return new MailboxSearch[size];
        }
    };

    private String mSearchText;
    private String mFrom;
    private String mTo;
    private String mSubject;
    /**
     * Boxed so null is kept apart from false; the writeValue and readValue pair preserves that
     * null through a Parcel.
     */
    private Boolean mUnread;
    private Boolean mWithAttachments;
    private Boolean mFlagged;
    /**
     * Both dates travel through the Parcel as Serializable, null included.
     */
    private Date mBeginDate;
    private Date mEndDate;
    private MailBoxFolder mMailBoxFolder;
    private MailItemTransactionCategory mTransactionCategory;
    /**
     * Result counts from the server and from loading. They are carried through parcels but left
     * out of equals and hashCode.
     */
    private int mServerItemsCount;
    private int mLoadedItemsCount;

    /**
     * Reads the criteria; a visitor can turn them into a query of its own.
     */
    public interface Visitor {
        void visit(MailboxSearch search);
    }

    public MailboxSearch() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a mismatch would shift every later field.
     */
    MailboxSearch(Parcel in) {
        mSearchText = in.readString();
        mFrom = in.readString();
        mTo = in.readString();
        mSubject = in.readString();
        // Using Boolean's class loader is enough to restore either a boxed Boolean or the null
        // that writeValue wrote.
        mUnread = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mWithAttachments = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mFlagged = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mBeginDate = (Date) in.readSerializable();
        mEndDate = (Date) in.readSerializable();
        mMailBoxFolder = in.readParcelable(MailBoxFolder.class.getClassLoader());
        String category = in.readString();
        // The category travels as its enum name, and null stays null. valueOf throws if the name
        // no longer matches a constant.
        mTransactionCategory = category == null ? null : MailItemTransactionCategory.valueOf(category);
        mServerItemsCount = in.readInt();
        mLoadedItemsCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSearchText);
        dest.writeString(mFrom);
        dest.writeString(mTo);
        dest.writeString(mSubject);
        dest.writeValue(mUnread);
        dest.writeValue(mWithAttachments);
        dest.writeValue(mFlagged);
        dest.writeSerializable(mBeginDate);
        dest.writeSerializable(mEndDate);
        dest.writeParcelable(mMailBoxFolder, flags);
        dest.writeString(mTransactionCategory == null ? null : mTransactionCategory.name());
        dest.writeInt(mServerItemsCount);
        dest.writeInt(mLoadedItemsCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Calls visit once and hands back the same visitor typed as V, so a caller can build a query
     * and read it from the visitor in one expression.
     */
    public <V extends Visitor> V acceptVisitor(V visitor) {
        visitor.visit(this);
        return visitor;
    }

    public String getSearchText() {
        return mSearchText;
    }

    public void setSearchText(String searchText) {
        mSearchText = searchText;
    }

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    public String getTo() {
        return mTo;
    }

    public void setTo(String to) {
        mTo = to;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public Boolean getUnread() {
        return mUnread;
    }

    public void setUnread(Boolean unread) {
        mUnread = unread;
    }

    public Boolean getWithAttachments() {
        return mWithAttachments;
    }

    public void setWithAttachments(Boolean withAttachments) {
        mWithAttachments = withAttachments;
    }

    public Boolean getFlagged() {
        return mFlagged;
    }

    public void setFlagged(Boolean flagged) {
        mFlagged = flagged;
    }

    public Date getBeginDate() {
        return mBeginDate;
    }

    public Date getEndDate() {
        return mEndDate;
    }

    /**
     * Both bounds are set together, and either may be null.
     */
    public void setDates(Date beginDate, Date endDate) {
        mBeginDate = beginDate;
        mEndDate = endDate;
    }

    public MailBoxFolder getMailBoxFolder() {
        return mMailBoxFolder;
    }

    /**
     * The id of the folder searched in, or -1 to search everywhere.
     */
    public int getFolderId() {
        // A folder with id 42 gives 42; with no folder, FOLDER_NULL cast to int is returned. Ids
        // are narrowed with intValue, so an id beyond int range is truncated.
        return mMailBoxFolder == null ? (int) MailBoxFolder.FOLDER_NULL : mMailBoxFolder.getId().intValue();
    }

    public void setMailBoxFolder(MailBoxFolder mailBoxFolder) {
        mMailBoxFolder = mailBoxFolder;
    }

    public MailItemTransactionCategory getTransactionCategory() {
        return mTransactionCategory;
    }

    public void setTransactionCategory(MailItemTransactionCategory transactionCategory) {
        mTransactionCategory = transactionCategory;
    }

    public int getServerItemsCount() {
        return mServerItemsCount;
    }

    public void setServerItemsCount(int serverItemsCount) {
        mServerItemsCount = serverItemsCount;
    }

    public int getLoadedItemsCount() {
        return mLoadedItemsCount;
    }

    public void setLoadedItemsCount(int loadedItemsCount) {
        mLoadedItemsCount = loadedItemsCount;
    }

    /**
     * Two searches are the same when they ask for the same; the counters do not take part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // search.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MailboxSearch that = (MailboxSearch) o;
        // Each criterion is compared through eq, so two nulls match. The category is an enum, so
        // comparing identity is enough.
        return eq(mSearchText, that.mSearchText) && eq(mFrom, that.mFrom) && eq(mTo, that.mTo)
                && eq(mSubject, that.mSubject) && eq(mUnread, that.mUnread)
                && eq(mWithAttachments, that.mWithAttachments) && eq(mFlagged, that.mFlagged) && eq(mBeginDate, that.mBeginDate)
                && eq(mEndDate, that.mEndDate) && eq(mMailBoxFolder, that.mMailBoxFolder)
                && mTransactionCategory == that.mTransactionCategory;
    }

    private static boolean eq(Object first, Object second) {
        // Null-safe equality: two nulls are equal, and a null never equals a non-null.
        return first == null ? second == null : first.equals(second);
    }

    @Override
    public int hashCode() {
        // Must list the same fields as equals; changing one without the other breaks the
        // equals/hashCode contract.
        Object[] fields = {mSearchText, mFrom, mTo, mSubject, mUnread, mWithAttachments, mFlagged, mBeginDate, mEndDate,
                mMailBoxFolder, mTransactionCategory};
        int result = 0;
        for (Object field : fields) {
            // Folds with multiplier 31 and counts null as 0; for example, a search with every
            // field null hashes to 0.
            result = 31 * result + (field == null ? 0 : field.hashCode());
        }
        return result;
    }

    @Override
    public String toString() {
        // Shows the text fields and the counters only; flags, dates, folder and category are left
        // out.
        return "MailboxSearch{text=" + mSearchText + ", from=" + mFrom + ", to=" + mTo + ", subject=" + mSubject
                + ", server=" + mServerItemsCount + ", loaded=" + mLoadedItemsCount + '}';
    }
}

/*
 * Stores the full content of one message as a database row: addresses, reply and forward subjects,
 * HTML and plain bodies, neighbour ids and flags. It also owns five kinds of attachment rows,
 * which ORMLite loads along with it. The attachment lists are built lazily from the foreign
 * collections on first access and then kept, while an object read from a parcel gets them straight
 * from the parcel. Children refer back to this content, so link and money children are written as
 * copies without their parent, and a child that is itself parcelling this content can be left out.
 * After reading, every child is pointed back at the new object.
 */
package ru.pelraro.mailbox.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The full content of one received message: addresses, bodies and its attachments of every kind.
 * A row is unique per account and message id.
 */
@DatabaseTable(tableName = MailMessageContent.TABLE_NAME)
public class MailMessageContent implements Parcelable, BaseColumns, RawId<Integer>, Identifier<String> {

    public static final String TABLE_NAME = "mail_message_content";
    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_ACCOUNT = "account";
    public static final String COL_NAME_FROM = "from";
    public static final String COL_NAME_FROM_FULL = "from_full";
    public static final String COL_NAME_TO = "to";
    public static final String COL_NAME_TO_LIST = "to_list";
    public static final String COL_NAME_CC = "copy";
    public static final String COL_NAME_SUBJECT = "subject";
    public static final String COL_NAME_SUBJECT_RE = "subject_re";
    public static final String COL_NAME_SUBJECT_FWD = "subject_fwd";
    public static final String COL_NAME_BODY_HTML = "let_body_html";
    public static final String COL_NAME_BODY_PLAIN = "let_body_plain";
    public static final String COL_NAME_REPLY_TO = "reply_to";
    public static final String COL_NAME_NEXT_ID = "next_id";
    public static final String COL_NAME_PREV_ID = "prev_id";
    public static final String COL_NAME_QUOTE_STRING = "quote_string";
    public static final String COL_NAME_RESENT_COMMENT = "resent_comment";
    public static final String COL_NAME_RESENT_DATE = "resent_date";
    public static final String COL_NAME_RESENT_FROM = "resent_from";
    public static final String COL_NAME_RESENT_TO = "resent_to";
    public static final String COL_NAME_REPLY_ALL_CC = "reply_all_cc";
    public static final String COL_NAME_REPLY_ALL_TO = "reply_all_to";
    public static final String COL_NAME_HAS_HTML = "hasHtml";
    public static final String COL_NAME_DATE_FULL = "date_full";
    public static final String COL_NAME_IS_REPLIED = "is_replied";
    public static final String COL_NAME_IS_FORWARDED = "is_forwarded";
    public static final String COL_NAME_IS_FLAGGED = "is_flagged";
    public static final String COL_NAME_IS_UNREAD = "is_unreaded";
    public static final String COL_NAME_ATTACH_LINKS_DUE_DATE = "attachlinks_duedate";
    public static final String COL_NAME_ATTACH_LINKS_GROUP_ID = "attachlinks_group_id";
    public static final String COL_NAME_CAN_UNSUBSCRIBE = "can_unsubscribe";
    public static final String COL_NAME_SMART_REPLY = "smart_reply";
    /**
     * Index over the server id column, declared on mId.
     */
    public static final String ID_INDEX = "mail_message_content_id_index";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message_content";

    /**
     * Android uses this to rebuild content objects and arrays of them from a parcel, delegating to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<MailMessageContent> CREATOR = new Parcelable.Creator<MailMessageContent>() {
        public MailMessageContent createFromParcel(Parcel source) {
            return new MailMessageContent(source);
        }

        public MailMessageContent[] newArray(int size) {
            return new MailMessageContent[size];
        }
    };

    @DatabaseField(columnName = COL_NAME_ID, generatedId = true)
    private Integer mGeneratedId;
    /**
     * Server message id, indexed. It is unique together with the account, so at most one content
     * row exists per account and message.
     */
    @DatabaseField(columnName = _ID, uniqueCombo = true, indexName = ID_INDEX)
    private String mId;
    @DatabaseField(columnName = COL_NAME_ACCOUNT, uniqueCombo = true)
    private String mAccount;
    @DatabaseField(columnName = COL_NAME_FROM)
    private String mFrom;
    @DatabaseField(columnName = COL_NAME_FROM_FULL)
    private String mFromFull;
    @DatabaseField(columnName = COL_NAME_TO)
    private String mTo;
    @DatabaseField(columnName = COL_NAME_TO_LIST)
    private String mToList;
    @DatabaseField(columnName = COL_NAME_CC)
    private String mCc;
    @DatabaseField(columnName = COL_NAME_SUBJECT)
    private String mSubject;
    @DatabaseField(columnName = COL_NAME_SUBJECT_RE)
    private String mSubjectRe;
    @DatabaseField(columnName = COL_NAME_SUBJECT_FWD)
    private String mSubjectFwd;
    @DatabaseField(columnName = COL_NAME_BODY_HTML)
    private String mBodyHtml;
    @DatabaseField(columnName = COL_NAME_BODY_PLAIN)
    private String mBodyPlain;
    @DatabaseField(columnName = COL_NAME_REPLY_TO)
    private String mReplyTo;
    @DatabaseField(columnName = COL_NAME_NEXT_ID)
    private String mNextId;
    @DatabaseField(columnName = COL_NAME_PREV_ID)
    private String mPrevId;
    @DatabaseField(columnName = COL_NAME_QUOTE_STRING)
    private String mQuoteString;
    @DatabaseField(columnName = COL_NAME_RESENT_COMMENT)
    private String mResentComment;
    @DatabaseField(columnName = COL_NAME_RESENT_DATE)
    private String mResentDate;
    @DatabaseField(columnName = COL_NAME_RESENT_FROM)
    private String mResentFrom;
    @DatabaseField(columnName = COL_NAME_RESENT_TO)
    private String mResentTo;
    @DatabaseField(columnName = COL_NAME_REPLY_ALL_CC)
    private String mReplyAllCc;
    @DatabaseField(columnName = COL_NAME_REPLY_ALL_TO)
    private String mReplyAllTo;
    /**
     * 1 when an HTML body was set and 0 otherwise. Only setBodyHTML keeps it in step with the
     * body.
     */
    @DatabaseField(columnName = COL_NAME_HAS_HTML)
    private int mHasHtml;
    @DatabaseField(columnName = COL_NAME_DATE_FULL)
    private long mDate;
    @DatabaseField(columnName = COL_NAME_IS_REPLIED)
    private boolean mReplied;
    @DatabaseField(columnName = COL_NAME_IS_FORWARDED)
    private boolean mForwarded;
    @DatabaseField(columnName = COL_NAME_IS_FLAGGED)
    private boolean mFlagged;
    @DatabaseField(columnName = COL_NAME_IS_UNREAD)
    private boolean mUnread;
    @DatabaseField(columnName = COL_NAME_ATTACH_LINKS_DUE_DATE)
    private String mAttachLinkDueDate;
    @DatabaseField(columnName = COL_NAME_ATTACH_LINKS_GROUP_ID)
    private String mAttachLinkGroupId;
    /**
     * Rows without a stored value read as false, as does smart reply below.
     */
    @DatabaseField(columnName = COL_NAME_CAN_UNSUBSCRIBE, defaultValue = "0")
    private boolean mCanUnsubscribe;
    @DatabaseField(columnName = COL_NAME_SMART_REPLY, defaultValue = "0")
    private boolean mSmartReply;

    /**
     * Eager loading makes ORMLite fetch these children together with this row. In this class the
     * collections are read only by the lazy getters further down.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<Attach> mAttachesCollection;
    @ForeignCollectionField(eager = true)
    private ForeignCollection<AttachLink> mAttachLinksCollection;
    @ForeignCollectionField(eager = true)
    private ForeignCollection<AttachCloud> mAttachCloudsCollection;
    @ForeignCollectionField(eager = true)
    private ForeignCollection<AttachCloudStock> mAttachCloudStocksCollection;
    @ForeignCollectionField(eager = true)
    private ForeignCollection<AttachMoney> mAttachMoneyCollection;

    /**
     * Snapshots of the collections above, filled on a getter's first call or directly from a
     * parcel. Changes made to a collection after that first call are not seen in these lists.
     */
    private List<Attach> mAttaches;
    private List<AttachLink> mAttachLinks;
    private List<AttachCloud> mAttachClouds;
    private List<AttachCloudStock> mAttachCloudStocks;
    private List<AttachMoney> mAttachMoney;

    /** The body as prepared for display; not stored. */
    private String mFormattedBody;

    /** The sender's card, which the server gives for a sender not in the address book; not stored. */
    private MetaContact mMetaContact;

    /** The one link and money attachment that is parcelling this content as its parent. */
    private AttachLink mSkippedAttachLink;
    /**
     * Both skips last for a single write. writeToParcel clears them when done, so the next parcel
     * of this content writes every child again.
     */
    private AttachMoney mSkippedAttachMoney;

    /**
     * No-argument constructor, needed by ORMLite to build objects from rows.
     */
    public MailMessageContent() {
    }

    /**
     * Reads back what writeToParcel wrote. Each child list comes without its parent, so the
     * children are pointed back at this content here.
     */
    MailMessageContent(Parcel in) {
        // Reads in writeToParcel's order. A field added there must be read here at the same
        // position.
        mGeneratedId = (Integer) in.readValue(Integer.class.getClassLoader());
        mId = in.readString();
        mAccount = in.readString();
        mFrom = in.readString();
        mFromFull = in.readString();
        mTo = in.readString();
        mToList = in.readString();
        mCc = in.readString();
        mSubject = in.readString();
        mSubjectRe = in.readString();
        mSubjectFwd = in.readString();
        mBodyHtml = in.readString();
        mBodyPlain = in.readString();
        mReplyTo = in.readString();
        mNextId = in.readString();
        mPrevId = in.readString();
        mQuoteString = in.readString();
        mResentComment = in.readString();
        mResentDate = in.readString();
        mResentFrom = in.readString();
        mResentTo = in.readString();
        mReplyAllCc = in.readString();
        mReplyAllTo = in.readString();
        mHasHtml = in.readInt();
        mDate = in.readLong();
        // The flag order here differs from MailMessage's and must match the array built in
        // writeToParcel.
        boolean[] flags = new boolean[6];
        in.readBooleanArray(flags);
        mReplied = flags[0];
        mForwarded = flags[1];
        mFlagged = flags[2];
        mUnread = flags[3];
        mCanUnsubscribe = flags[4];
        mSmartReply = flags[5];
        mAttachLinkDueDate = in.readString();
        mAttachLinkGroupId = in.readString();
        // The display body travels in the parcel even though it is not stored. The meta contact is
        // neither stored nor parcelled, so it comes back null.
        mFormattedBody = in.readString();
        // writeToParcel always writes non-null lists, because the getters never return null. These
        // lists therefore come back non-null, possibly empty, and the loops below need no null
        // check.
        mAttaches = in.createTypedArrayList(Attach.CREATOR);
        mAttachLinks = in.createTypedArrayList(AttachLink.CREATOR);
        mAttachClouds = in.createTypedArrayList(AttachCloud.CREATOR);
        mAttachCloudStocks = in.createTypedArrayList(AttachCloudStock.CREATOR);
        mAttachMoney = in.createTypedArrayList(AttachMoney.CREATOR);
        // Children arrive without a parent reference, so each one is given this object as its
        // content. A child that was skipped when writing is absent from its list.
        for (Attach attach : mAttaches) {
            attach.setMessageContent(this);
        }
        for (AttachLink link : mAttachLinks) {
            link.setMessageContent(this);
        }
        for (AttachCloud cloud : mAttachClouds) {
            cloud.setMessageContent(this);
        }
        for (AttachCloudStock stock : mAttachCloudStocks) {
            stock.setMessageContent(this);
        }
        for (AttachMoney money : mAttachMoney) {
            money.setMessageContent(this);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue also carries a null generated id, which the reader casts back to a null
        // Integer.
        dest.writeValue(mGeneratedId);
        dest.writeString(mId);
        dest.writeString(mAccount);
        dest.writeString(mFrom);
        dest.writeString(mFromFull);
        dest.writeString(mTo);
        dest.writeString(mToList);
        dest.writeString(mCc);
        dest.writeString(mSubject);
        dest.writeString(mSubjectRe);
        dest.writeString(mSubjectFwd);
        dest.writeString(mBodyHtml);
        dest.writeString(mBodyPlain);
        dest.writeString(mReplyTo);
        dest.writeString(mNextId);
        dest.writeString(mPrevId);
        dest.writeString(mQuoteString);
        dest.writeString(mResentComment);
        dest.writeString(mResentDate);
        dest.writeString(mResentFrom);
        dest.writeString(mResentTo);
        dest.writeString(mReplyAllCc);
        dest.writeString(mReplyAllTo);
        dest.writeInt(mHasHtml);
        dest.writeLong(mDate);
        dest.writeBooleanArray(new boolean[]{mReplied, mForwarded, mFlagged, mUnread, mCanUnsubscribe, mSmartReply});
        dest.writeString(mAttachLinkDueDate);
        dest.writeString(mAttachLinkGroupId);
        dest.writeString(mFormattedBody);
        // Attaches, clouds and cloud stocks are written as they are, while links and money are
        // written as parent-less copies. The getters also fill any list that was not yet built.
        dest.writeTypedList(getAttaches());
        dest.writeTypedList(withoutParents(getAttachLinksList()));
        dest.writeTypedList(getAttachClouds());
        dest.writeTypedList(getAttachCloudStocks());
        dest.writeTypedList(withoutParentMoney(getAttachMoney()));
        // Reset after every write, so a skip set for one parcelling does not drop the child from
        // later ones.
        mSkippedAttachLink = null;
        mSkippedAttachMoney = null;
    }

    /**
     * The links to write: all but the one parcelling this content, each written without its
     * parent so the two-way reference does not loop.
     */
    private List<AttachLink> withoutParents(List<AttachLink> links) {
        // With links A, B and C and B set as skipped, copies of A and C are written; with no skip
        // set, copies of all three are written. The test is identity, so an equal but distinct
        // object is not skipped.
        List<AttachLink> result = new ArrayList<>();
        for (AttachLink link : links) {
            if (link != mSkippedAttachLink) {
                AttachLink copy = link.copy();
                // The due date is set on the copy explicitly from the original, so the written
                // copy keeps it whatever copy() carries.
                copy.setDueDate(link.getDueDate());
                // Only the copy has its parent flag cleared; the original link keeps its own
                // setting.
                copy.setParcelParent(false);
                result.add(copy);
            }
        }
        return result;
    }

    private List<AttachMoney> withoutParentMoney(List<AttachMoney> moneys) {
        // Filters money attachments the same way withoutParents filters links. The skipped object,
        // matched by identity, is left out, and the rest are written as copies with parent
        // parcelling switched off. The originals stay unchanged.
        List<AttachMoney> result = new ArrayList<>();
        for (AttachMoney money : moneys) {
            if (money != mSkippedAttachMoney) {
                AttachMoney copy = money.copy();
                copy.setParcelMessageContent(false);
                result.add(copy);
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setSkipAttachParcel(AttachLink link) {
        // Marks the link to leave out of the next writeToParcel only. It must be set before that
        // write, because the write clears it.
        mSkippedAttachLink = link;
    }

    public void setSkipAttachParcel(AttachMoney money) {
        mSkippedAttachMoney = money;
    }

    private static <T> List<T> toList(Collection<T> collection) {
        // Copies into a new list. A null collection, such as on an object built with the
        // constructor and never loaded, gives an empty list.
        List<T> list = new ArrayList<>();
        if (collection != null) {
            list.addAll(collection);
        }
        return list;
    }

    public List<Attach> getAttaches() {
        // The first call fixes the list from the foreign collection. Callers get the stored list
        // itself, so changes they make to it appear in the next parcel. The other attachment
        // getters follow the same pattern.
        if (mAttaches == null) {
            mAttaches = toList(mAttachesCollection);
        }
        return mAttaches;
    }

    public List<AttachLink> getAttachLinksList() {
        if (mAttachLinks == null) {
            mAttachLinks = toList(mAttachLinksCollection);
        }
        return mAttachLinks;
    }

    public List<AttachCloud> getAttachClouds() {
        if (mAttachClouds == null) {
            mAttachClouds = toList(mAttachCloudsCollection);
        }
        return mAttachClouds;
    }

    public List<AttachCloudStock> getAttachCloudStocks() {
        if (mAttachCloudStocks == null) {
            mAttachCloudStocks = toList(mAttachCloudStocksCollection);
        }
        return mAttachCloudStocks;
    }

    public List<AttachMoney> getAttachMoney() {
        if (mAttachMoney == null) {
            mAttachMoney = toList(mAttachMoneyCollection);
        }
        return mAttachMoney;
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

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    public String getFromFull() {
        return mFromFull;
    }

    public void setFromFull(String fromFull) {
        mFromFull = fromFull;
    }

    public String getTo() {
        return mTo;
    }

    public void setTo(String to) {
        mTo = to;
    }

    public String getCC() {
        return mCc;
    }

    public void setCC(String cc) {
        mCc = cc;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public String getBodyHTML() {
        return mBodyHtml;
    }

    public void setBodyHTML(String bodyHtml) {
        mBodyHtml = bodyHtml;
        // Keeps mHasHtml in step: 1 for any non-null body, even an empty one, and 0 for null.
        mHasHtml = bodyHtml != null ? 1 : 0;
    }

    public String getBodyPlain() {
        return mBodyPlain;
    }

    public void setBodyPlain(String bodyPlain) {
        mBodyPlain = bodyPlain;
    }

    public String getFormattedBody() {
        return mFormattedBody;
    }

    public void setFormattedBody(String formattedBody) {
        mFormattedBody = formattedBody;
    }

    public MetaContact getMetaContact() {
        return mMetaContact;
    }

    public void setMetaContact(MetaContact metaContact) {
        mMetaContact = metaContact;
    }

    public String getReplyTo() {
        return mReplyTo;
    }

    public void setReplyTo(String replyTo) {
        mReplyTo = replyTo;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        mDate = date;
    }

    /**
     * Server ids of the neighbouring messages. They are filled only from rows and parcels, since
     * there is no setter here.
     */
    public String getNextId() {
        return mNextId;
    }

    public String getPrevId() {
        return mPrevId;
    }

    public boolean isFlagged() {
        return mFlagged;
    }

    public void setFlagged(boolean flagged) {
        mFlagged = flagged;
    }

    public boolean isUnread() {
        return mUnread;
    }

    public void setUnread(boolean unread) {
        mUnread = unread;
    }

    public boolean canUnsubscribe() {
        return mCanUnsubscribe;
    }

    public void setCanUnsubscribe(boolean canUnsubscribe) {
        mCanUnsubscribe = canUnsubscribe;
    }

    public void setAttachLinkGroupId(String groupId) {
        mAttachLinkGroupId = groupId;
    }

    public String getAttachLinkGroupId() {
        return mAttachLinkGroupId;
    }

    public void setAttachLinkDueDate(String dueDate) {
        mAttachLinkDueDate = dueDate;
    }

    public String getAttachLinkDueDate() {
        return mAttachLinkDueDate;
    }

    @Override
    public String toString() {
        // Leaves out bodies, addresses and attachments.
        return "MailMessageContent{id=" + mId + ", account=" + mAccount + ", subject=" + mSubject + '}';
    }
}

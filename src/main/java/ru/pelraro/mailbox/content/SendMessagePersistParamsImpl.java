/*
 * Holds the parameters of an outgoing mail message as one ORMLite-mapped table row: addresses,
 * subject, plain and HTML bodies, send state, reason and type, data about a linked message, and
 * the attachment and money-attachment child rows. createInstance gives a new object a random
 * parameter id. createAttachmentsEditor turns the stored attachment rows, grouped by category,
 * into an AttachmentsEditor.State. saveAttachmentsEditorState turns an edited state back into rows
 * that point to this parent. copy() makes a deep copy in which every child row points to the new
 * parent. equals and hashCode use the same set of fields, so the two stay consistent.
 */
package ru.pelraro.mailbox.content;

import android.provider.BaseColumns;
import android.support.annotation.Nullable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.pelraro.fragments.adapter.AttachmentsEditor;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageReason;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageState;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageType;
import ru.pelraro.mailbox.content.cache.Copyable;
import ru.pelraro.utils.RandomUtils;

/**
 * Identifier<Long> exposes the generated _id, and Copyable lets copy() return a deep copy made by
 * the copy constructor.
 */
@DatabaseTable(tableName = SendMessagePersistParamsImpl.TABLE_NAME)
public class SendMessagePersistParamsImpl implements BaseColumns, Serializable, Identifier<Long>, SendMessageParams, Copyable<SendMessagePersistParamsImpl> {

    public static final String TABLE_NAME = "send_message_persist_parameters";
    /**
     * Index declared on the account column, so lookups of rows by login can use it.
     */
    public static final String ACCOUNT_INDEX = "send_message_persist_account_index";

    /**
     * Column names used by the field annotations below; changing a value changes the schema those
     * annotations declare.
     */
    public static final String COL_NAME_BUNDLE_MESSAGE_ID = "bundle_message_id";
    public static final String COL_NAME_SENDING_MODE_MESSAGE_ID = "sending_mode_message_id";
    public static final String COL_NAME_MESSAGE_BODY_PLAIN = "message_body_plain";
    public static final String COL_NAME_MESSAGE_BODY_HTML = "message_body_html";
    public static final String COL_NAME_MESSAGE_SUBJECT = "subject";
    public static final String COL_NAME_GENERATED_PARAM_ID = "generated_param_id";
    public static final String COL_NAME_CC = "cc";
    public static final String COL_NAME_BCC = "bcc";
    public static final String COL_NAME_TO = "to";
    public static final String COL_NAME_FROM = "from";
    public static final String COL_NAME_ACCOUNT = "account";
    public static final String COL_NAME_STATE = "state";
    public static final String COL_NAME_SEND_DATE = "send_date";
    public static final String COL_NAME_SEND_MESSAGE_REASON = "send_message_reason";
    public static final String COL_NAME_HAS_INLINE_ATTACHES = "has_inline_attaches";
    public static final String COL_NAME_SEND_MESSAGE_TYPE = "send_message_type";
    public static final String COL_NAME_REMOVED_ATTACHES_INDEXES = "removed_attache_indexes";
    public static final String COL_NAME_ATTACHMENTS = "attachments";
    public static final String COL_NAME_OUTGOING_MONEY = "money_attaches";
    public static final String COL_NAME_SENDING_ERROR_MESSAGE = "sending_error_message";
    public static final String COL_NAME_ERROR_ID_STATUS = "_id_error_status";
    public static final String COL_NAME_TRANSACTION_CATEGORY = "transaction_category";

    /**
     * Columns holding data about a linked message; only setters and getters touch them, and they
     * play no part in equals, hashCode or toString.
     */
    public static final String COL_NAME_LINKED_TO = "linked_to";
    public static final String COL_NAME_LINKED_CC = "linked_cc";
    public static final String COL_NAME_LINKED_BCC = "linked_bcc";
    /**
     * The Java field mLinkedFromFull maps to "linked_from", while mLinkedFrom maps to
     * COL_NAME_LINKED_FROM_SHORT, "linked_from_short".
     */
    public static final String COL_NAME_LINKED_FROM_FULL = "linked_from";
    public static final String COL_NAME_LINKED_FROM_SHORT = "linked_from_short";
    public static final String COL_NAME_LINKED_DATE = "linked_date";
    public static final String COL_NAME_LINKED_SUBJ = "linked_subj";
    public static final String COL_NAME_LINKED_HTML_BODY = "linked_html_body";
    public static final String COL_NAME_LINKED_HTML_BODY_PLAIN = "linked_html_body_plain";
    public static final String COL_NAME_LINKED_ATTACH_META = "linked_attach_meta";
    public static final String COL_NAME_HTML_BODY_FACTORY = "html_body_factory";

    @DatabaseField(columnName = COL_NAME_SENDING_ERROR_MESSAGE)
    private String mSendingErrorMessage;

    /**
     * Eager foreign collections of child rows. The initial Collections.emptyList() lets getters
     * and category filtering work on a new object, but it is immutable, so it must be replaced by
     * a mutable collection before anything is added, as saveAttachmentsEditorState does.
     */
    @ForeignCollectionField(eager = true, columnName = COL_NAME_ATTACHMENTS)
    private Collection<AttachPersistInfo> mAttachInfos = Collections.emptyList();
    @ForeignCollectionField(eager = true, columnName = COL_NAME_REMOVED_ATTACHES_INDEXES)
    private Collection<RemovedAttachedFileIndex> mRemovedAttachedFileIndexes = Collections.emptyList();
    @ForeignCollectionField(eager = true, columnName = COL_NAME_OUTGOING_MONEY)
    private Collection<AttachMoney> mAttachMoneys = Collections.emptyList();
    /**
     * Stored as the enum constant's name. The column default and the Java initial value are both
     * NO_CATEGORIES, so new objects and rows without a value agree.
     */
    @DatabaseField(columnName = COL_NAME_TRANSACTION_CATEGORY, dataType = DataType.ENUM_STRING, defaultValue = "NO_CATEGORIES")
    private MailItemTransactionCategory mTransactionCategory = MailItemTransactionCategory.NO_CATEGORIES;

    /**
     * Primary key generated by the database on insert; it stays 0 on an object that has not been
     * inserted.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long _id;

    /**
     * Random 8-character alphanumeric id set by createInstance; the no-argument constructor leaves
     * it null.
     */
    @DatabaseField(columnName = COL_NAME_GENERATED_PARAM_ID)
    private String mGeneratedParamId;

    @DatabaseField(columnName = COL_NAME_BUNDLE_MESSAGE_ID)
    private String mBundleMessageId;

    @DatabaseField(columnName = COL_NAME_SENDING_MODE_MESSAGE_ID)
    private String mSendingModeMessageId;

    @DatabaseField(columnName = COL_NAME_MESSAGE_BODY_PLAIN)
    private String mMessageBodyPlain;

    @DatabaseField(columnName = COL_NAME_MESSAGE_BODY_HTML)
    private String mMessageBodyHtml;

    @DatabaseField(columnName = COL_NAME_MESSAGE_SUBJECT)
    private String mSubject;

    @DatabaseField(columnName = COL_NAME_CC)
    private String mCc;

    @DatabaseField(columnName = COL_NAME_BCC)
    private String mBcc;

    @DatabaseField(columnName = COL_NAME_TO)
    private String mTo;

    @DatabaseField(columnName = COL_NAME_HAS_INLINE_ATTACHES)
    private boolean mHasInlineAttaches;

    @DatabaseField(columnName = COL_NAME_FROM)
    private String mFrom;

    @DatabaseField(columnName = COL_NAME_ERROR_ID_STATUS)
    private String mIdErrorStatus;

    @DatabaseField(columnName = COL_NAME_SEND_MESSAGE_TYPE, dataType = DataType.ENUM_STRING)
    private SendMessageType mSendMessageType;

    @DatabaseField(columnName = COL_NAME_SEND_MESSAGE_REASON, dataType = DataType.ENUM_STRING)
    private SendMessageReason mSendMessageReason;

    /**
     * Login of the account that sends the message; convertMoney also copies it onto each money
     * attachment it keeps.
     */
    @DatabaseField(columnName = COL_NAME_ACCOUNT, indexName = ACCOUNT_INDEX)
    private String mLogin;

    /**
     * The column defaults to PENDING, but the Java field starts as null on a new object until
     * setState is called.
     */
    @DatabaseField(columnName = COL_NAME_STATE, dataType = DataType.ENUM_STRING, defaultValue = "PENDING")
    private SendMessageState mState;

    @DatabaseField(columnName = COL_NAME_SEND_DATE)
    private long mSendDate;

    @DatabaseField(columnName = COL_NAME_LINKED_ATTACH_META)
    private String mLinkedAttachMetadata;
    @DatabaseField(columnName = COL_NAME_LINKED_BCC)
    private String mLinkedBcc;
    @DatabaseField(columnName = COL_NAME_LINKED_CC)
    private String mLinkedCC;
    @DatabaseField(columnName = COL_NAME_LINKED_DATE)
    private long mLinkedDate;
    @DatabaseField(columnName = COL_NAME_LINKED_FROM_SHORT)
    private String mLinkedFrom;
    @DatabaseField(columnName = COL_NAME_LINKED_FROM_FULL)
    private String mLinkedFromFull;
    @DatabaseField(columnName = COL_NAME_LINKED_HTML_BODY)
    private String mLinkedHtmlBody;
    @DatabaseField(columnName = COL_NAME_LINKED_HTML_BODY_PLAIN)
    private String mLinkedHtmlBodyPlain;
    @DatabaseField(columnName = COL_NAME_HTML_BODY_FACTORY)
    private String mHtmlBodyFactory;
    @DatabaseField(columnName = COL_NAME_LINKED_TO)
    private String mLinkedTo;
    @DatabaseField(columnName = COL_NAME_LINKED_SUBJ)
    private String mLinkedSubject;

    /**
     * Plain no-argument constructor, which ORMLite needs to build objects from rows; it assigns no
     * generated parameter id.
     */
    public SendMessagePersistParamsImpl() {
    }

    /**
     * Copies every scalar field one by one, and makes deep copies of the three child collections
     * through copyCollection. Fields not listed here keep their defaults in the copy.
     */
    public SendMessagePersistParamsImpl(SendMessagePersistParamsImpl another) {
        _id = another._id;
        mGeneratedParamId = another.mGeneratedParamId;
        mBundleMessageId = another.mBundleMessageId;
        mSendingModeMessageId = another.mSendingModeMessageId;
        mMessageBodyPlain = another.mMessageBodyPlain;
        mMessageBodyHtml = another.mMessageBodyHtml;
        mSubject = another.mSubject;
        mCc = another.mCc;
        mBcc = another.mBcc;
        mTo = another.mTo;
        mHasInlineAttaches = another.mHasInlineAttaches;
        mFrom = another.mFrom;
        mIdErrorStatus = another.mIdErrorStatus;
        mSendMessageType = another.mSendMessageType;
        mSendMessageReason = another.mSendMessageReason;
        mLogin = another.mLogin;
        mState = another.mState;
        mSendDate = another.mSendDate;
        mLinkedAttachMetadata = another.mLinkedAttachMetadata;
        mLinkedBcc = another.mLinkedBcc;
        mLinkedCC = another.mLinkedCC;
        mLinkedDate = another.mLinkedDate;
        mLinkedFrom = another.mLinkedFrom;
        mLinkedFromFull = another.mLinkedFromFull;
        mLinkedHtmlBody = another.mLinkedHtmlBody;
        mLinkedHtmlBodyPlain = another.mLinkedHtmlBodyPlain;
        mHtmlBodyFactory = another.mHtmlBodyFactory;
        mLinkedTo = another.mLinkedTo;
        mLinkedSubject = another.mLinkedSubject;
        mTransactionCategory = another.mTransactionCategory;
        // Each copied child still points to another, so its back-reference is reset to this;
        // without that, saving the copy's children would attach them to the source row. A null
        // source collection stays null, hence the checks.
        mAttachInfos = copyCollection(another.mAttachInfos);
        if (mAttachInfos != null) {
            for (AttachPersistInfo attachInfo : mAttachInfos) {
                attachInfo.setSendMessagePersistParams(this);
            }
        }
        mRemovedAttachedFileIndexes = copyCollection(another.mRemovedAttachedFileIndexes);
        if (mRemovedAttachedFileIndexes != null) {
            for (RemovedAttachedFileIndex removedAttachedFileIndex : mRemovedAttachedFileIndexes) {
                removedAttachedFileIndex.setSendMessagePersistParams(this);
            }
        }
        mAttachMoneys = copyCollection(another.mAttachMoneys);
        if (mAttachMoneys != null) {
            for (AttachMoney attachMoney : mAttachMoneys) {
                attachMoney.setPersistParams(this);
            }
        }
    }

    /**
     * Preferred factory for a new message: unlike the bare constructor, it fills mGeneratedParamId
     * with 8 random alphanumeric characters.
     */
    public static SendMessagePersistParamsImpl createInstance() {
        SendMessagePersistParamsImpl instance = new SendMessagePersistParamsImpl();
        instance.mGeneratedParamId = RandomUtils.randomAlphanumeric(8);
        return instance;
    }

    @Override
    public Long getId() {
        return _id;
    }

    /**
     * The Long is unboxed into the primitive _id, so passing null throws a NullPointerException.
     */
    @Override
    public void setId(Long aLong) {
        _id = aLong;
    }

    @Override
    public String getGeneratedParamId() {
        return mGeneratedParamId;
    }

    @Override
    public String getBundleMessageId() {
        return mBundleMessageId;
    }

    public void setBundleMessageId(String bundleMessageId) {
        mBundleMessageId = bundleMessageId;
    }

    @Override
    public String getSendingModeMessageId() {
        return mSendingModeMessageId;
    }

    public void setSendingModeMessageId(String sendingModeMessageId) {
        mSendingModeMessageId = sendingModeMessageId;
    }

    @Override
    public String getMessageBodyPlain() {
        return mMessageBodyPlain;
    }

    public void setMessageBodyPlain(String messageBodyPlain) {
        mMessageBodyPlain = messageBodyPlain;
    }

    @Override
    public String getMessageBodyHtml() {
        return mMessageBodyHtml;
    }

    public void setMessageBodyHtml(String messageBodyHtml) {
        mMessageBodyHtml = messageBodyHtml;
    }

    @Override
    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    @Override
    public String getCc() {
        return mCc;
    }

    public void setCc(String cc) {
        mCc = cc;
    }

    @Override
    public String getBcc() {
        return mBcc;
    }

    public void setBcc(String bcc) {
        mBcc = bcc;
    }

    @Override
    public String getTo() {
        return mTo;
    }

    public void setTo(String to) {
        mTo = to;
    }

    @Override
    public boolean isHasInlineAttaches() {
        return mHasInlineAttaches;
    }

    public void setHasInlineAttaches(boolean hasInlineAttaches) {
        mHasInlineAttaches = hasInlineAttaches;
    }

    @Override
    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    @Override
    public SendMessageType getSendMessageType() {
        return mSendMessageType;
    }

    public void setSendMessageType(SendMessageType sendMessageType) {
        mSendMessageType = sendMessageType;
    }

    @Override
    public SendMessageReason getSendMessageReason() {
        return mSendMessageReason;
    }

    public void setSendMessageReason(SendMessageReason sendMessageReason) {
        mSendMessageReason = sendMessageReason;
    }

    /**
     * Returns the live field, not a copy, so callers that change it change this object.
     */
    @Override
    public Collection<AttachPersistInfo> getAttachInfos() {
        return mAttachInfos;
    }

    @Override
    public Collection<RemovedAttachedFileIndex> getRemovedAttachedFileIndexes() {
        return mRemovedAttachedFileIndexes;
    }

    public Collection<AttachMoney> getMoneyAttaches() {
        return mAttachMoneys;
    }

    @Override
    public String getLogin() {
        return mLogin;
    }

    public void setLogin(String login) {
        mLogin = login;
    }

    @Override
    public SendMessageState getState() {
        return mState;
    }

    public void setState(SendMessageState state) {
        mState = state;
    }

    /**
     * Builds editor state from the stored rows. INITIAL, REMOVED, EXISTING_ON_SERVER and INLINE
     * rows are each filtered out of mAttachInfos by category. ADDED and UPLOAD_TO_CLOUD rows are
     * merged into one added list with their upload type restored. Removed indexes become Integers.
     * The money attachments are placed in a new ArrayList holding the same element objects. The
     * argument order must match the AttachmentsEditor.State constructor.
     */
    @Override
    public AttachmentsEditor createAttachmentsEditor() {
        AttachmentsEditor.State state = new AttachmentsEditor.State(
                convertAttachInfosToAttachEntries(
                        getAttachesByCategory(AttachPersistInfo.Category.INITIAL)
                ),
                convertIndexObjectsToIndexIntegers(mRemovedAttachedFileIndexes),
                convertAddedAttachInfosToAttachEntries(),
                convertAttachInfosToAttachEntries(
                        getAttachesByCategory(AttachPersistInfo.Category.REMOVED)
                ),
                convertAttachInfosToAttachEntries(
                        getAttachesByCategory(AttachPersistInfo.Category.EXISTING_ON_SERVER)
                ),
                convertAttachInfosToAttachEntries(
                        getAttachesByCategory(AttachPersistInfo.Category.INLINE)
                ),
                new ArrayList<>(getMoneyAttaches()));
        return new AttachmentsEditor(state);
    }

    @Override
    public long getSendDate() {
        return mSendDate;
    }

    public void setSendDate(long sendDate) {
        mSendDate = sendDate;
    }

    /**
     * Replaces all attachment rows with ones built from the editor state, each tagged with its
     * category and pointing to this parent. Call setLogin first, because convertMoney stamps the
     * current mLogin onto the money attachments.
     */
    public void saveAttachmentsEditorState(AttachmentsEditor.State state) {
        // Assigning a fresh ArrayList here comes first, because the addAll calls below would fail
        // on the immutable default empty list.
        mAttachInfos = convertAttachEntriesToAttachInfos(
                state.getInitialAttacheEntries(),
                AttachPersistInfo.Category.INITIAL);

        mAttachInfos.addAll(convertAttachEntriesToAttachInfos(
                state.getInlineAttachments(),
                AttachPersistInfo.Category.INLINE));

        // Rebuilds the removed indexes from the state's Integer list; a null list gives an empty
        // collection.
        mRemovedAttachedFileIndexes = convertIndexIntegersToIndexObjects(state.getRemovedAttachedFileIndexes());

        // Added entries are split by upload type into ADDED and UPLOAD_TO_CLOUD rows; see
        // convertAddedAttachEntriesToAttachInfos.
        mAttachInfos.addAll(convertAddedAttachEntriesToAttachInfos(state));

        mAttachInfos.addAll(convertAttachEntriesToAttachInfos(
                state.getAttachmentDescriptionsExistingOnServer(),
                AttachPersistInfo.Category.EXISTING_ON_SERVER));

        mAttachInfos.addAll(convertAttachEntriesToAttachInfos(
                state.getRemovedAttachments(),
                AttachPersistInfo.Category.REMOVED));
        // Can throw IllegalStateException when more than one money attachment is NEW or SENT. By
        // then mAttachInfos and mRemovedAttachedFileIndexes have already been replaced.
        mAttachMoneys = convertMoney(state.getAttachMoneys());
    }

    /**
     * Keeps only money attachments in state NEW or SENT. It points each kept one at this parent
     * and sets its account to mLogin. For example, states [NEW, SENT] keep 2 and throw, while
     * [NEW, some other state] keep 1. Kept entries are changed in place before the size check, so
     * they are changed even when the method throws.
     */
    private Collection<AttachMoney> convertMoney(Collection<AttachMoney> attachMoneys) {
        Collection<AttachMoney> res = new ArrayList<>(1);
        for (AttachMoney attachMoney : attachMoneys) {
            AttachMoney.State state = attachMoney.getState();
            if (state == AttachMoney.State.NEW || state == AttachMoney.State.SENT) {
                attachMoney.setPersistParams(this);
                attachMoney.setAccount(mLogin);
                res.add(attachMoney);
            }
        }
        // At most one money transfer may go out with a message; the list is sized 1 for that
        // reason.
        if (res.size() > 1) {
            throw new IllegalStateException("only one transaction is allowed");
        }
        return res;
    }

    /**
     * Splits the added entries by upload type. DEFAULT entries become ADDED rows and CLOUD entries
     * become UPLOAD_TO_CLOUD rows, and entries with any other upload type are left out. All mail
     * rows come before all cloud rows: [cloud A, default B, cloud C] gives [B ADDED, A
     * UPLOAD_TO_CLOUD, C UPLOAD_TO_CLOUD]. A null added list yields an empty list.
     */
    private ArrayList<AttachPersistInfo> convertAddedAttachEntriesToAttachInfos(AttachmentsEditor.State state) {
        ArrayList<AttachPersistInfo> infos = new ArrayList<>();
        if (state.getAddedAttachments() != null) {
            List<MailAttacheEntry> uploadedToCloud = new ArrayList<>();
            List<MailAttacheEntry> uploadedToMail = new ArrayList<>();

            for (MailAttacheEntry entry : state.getAddedAttachments()) {
                if (entry.getUploadType() == UploadType.DEFAULT) {
                    uploadedToMail.add(entry);
                } else if (entry.getUploadType() == UploadType.CLOUD) {
                    uploadedToCloud.add(entry);
                }
            }
            ArrayList<AttachPersistInfo> withDefaultCategory =
                    convertAttachEntriesToAttachInfos(uploadedToMail, AttachPersistInfo.Category.ADDED);
            infos.addAll(withDefaultCategory);

            ArrayList<AttachPersistInfo> withCloudCategory =
                    convertAttachEntriesToAttachInfos(uploadedToCloud, AttachPersistInfo.Category.UPLOAD_TO_CLOUD);
            infos.addAll(withCloudCategory);

        }
        return infos;
    }

    /**
     * Wraps each entry in a new AttachPersistInfo with the given category and a back-reference to
     * this. The order is kept, and null entries give an empty list.
     */
    private ArrayList<AttachPersistInfo> convertAttachEntriesToAttachInfos(List<MailAttacheEntry> entries, AttachPersistInfo.Category category) {
        ArrayList<AttachPersistInfo> attachPersistInfos = new ArrayList<>();
        if (entries != null) {
            for (MailAttacheEntry entry : entries) {
                AttachPersistInfo persistInfo = new AttachPersistInfo(entry);
                persistInfo.setSendMessagePersistParams(this);
                persistInfo.setCategory(category);
                attachPersistInfos.add(persistInfo);
            }
        }
        return attachPersistInfos;
    }

    /**
     * Reverse of convertAddedAttachEntriesToAttachInfos: ADDED rows come back with
     * UploadType.DEFAULT and UPLOAD_TO_CLOUD rows with UploadType.CLOUD, mail ones first. A save
     * and load therefore keep each added entry's upload type but not the original mixed order.
     */
    private ArrayList<MailAttacheEntry> convertAddedAttachInfosToAttachEntries() {
        ArrayList<MailAttacheEntry> result = new ArrayList<>();

        List<MailAttacheEntry> toMail = convertAttachInfosToAttachEntries(getAttachesByCategory(AttachPersistInfo.Category.ADDED));
        for (MailAttacheEntry entry : toMail) {
            entry.setUploadType(UploadType.DEFAULT);
        }
        result.addAll(toMail);

        List<MailAttacheEntry> toCloud = convertAttachInfosToAttachEntries(getAttachesByCategory(AttachPersistInfo.Category.UPLOAD_TO_CLOUD));
        for (MailAttacheEntry entry : toCloud) {
            entry.setUploadType(UploadType.CLOUD);
        }
        result.addAll(toCloud);
        return result;
    }

    /**
     * Maps each stored row to an editor entry through getEntry, keeping order; null gives an empty
     * list.
     */
    private ArrayList<MailAttacheEntry> convertAttachInfosToAttachEntries(Collection<AttachPersistInfo> infos) {
        ArrayList<MailAttacheEntry> result = new ArrayList<>();
        if (infos != null) {
            for (AttachPersistInfo info : infos) {
                result.add(getEntry(info));
            }
        }
        return result;
    }

    /**
     * The row's source type builds the entry. It is wrapped in MailAttachEntryWrapper only when
     * both a scale factor above 1 and a positive scaled size are stored. For example, factor 2
     * with size 5000 is wrapped, while factor 2 with size 0, or factor 1 with any size, returns
     * the plain entry.
     */
    private MailAttacheEntry getEntry(AttachPersistInfo info) {
        MailAttacheEntry entry = info.getSourceType().createEntry(info);
        return info.getScaleFactor() > 1
                && info.getScaledSize() > 0L
                ? new MailAttachEntryWrapper(entry, info.getScaleFactor(), info.getScaledSize())
                : entry;
    }

    /**
     * Wraps each Integer index in a RemovedAttachedFileIndex; null input gives an empty list.
     */
    private List<RemovedAttachedFileIndex> convertIndexIntegersToIndexObjects(List<Integer> indexIntegers) {
        List<RemovedAttachedFileIndex> result = new ArrayList<>();
        if (indexIntegers != null) {
            for (Integer index : indexIntegers) {
                result.add(new RemovedAttachedFileIndex(index));
            }
        }
        return result;
    }

    /**
     * Unwraps the index of each RemovedAttachedFileIndex in iteration order; null input gives an
     * empty list.
     */
    private List<Integer> convertIndexObjectsToIndexIntegers(Collection<RemovedAttachedFileIndex> removedAttachedFileIndexes) {
        List<Integer> result = new ArrayList<>();
        if (removedAttachedFileIndexes != null) {
            for (RemovedAttachedFileIndex removedAttachedFileIndex : removedAttachedFileIndexes) {
                result.add(removedAttachedFileIndex.getIndex());
            }
        }
        return result;
    }

    /**
     * Linear filter over mAttachInfos that keeps rows whose category is the same enum constant, in
     * stored order. It returns a new list, so callers may change it freely.
     */
    private Collection<AttachPersistInfo> getAttachesByCategory(AttachPersistInfo.Category category) {
        List<AttachPersistInfo> result = new ArrayList<>();
        for (AttachPersistInfo info : mAttachInfos) {
            if (info.getCategory() == category) {
                result.add(info);
            }
        }
        return result;
    }

    public String getSendingErrorMessage() {
        return mSendingErrorMessage;
    }

    public String getErrorStatusId() {
        return mIdErrorStatus;
    }

    public void setSendingErrorMessage(String sendingErrorMessage) {
        mSendingErrorMessage = sendingErrorMessage;
    }

    /**
     * Two objects are equal only if they have the same class and the same id, parameter id,
     * message fields, type, reason, send date, transaction category, attachment rows and removed
     * indexes. State, error fields, linked fields and money attachments are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SendMessagePersistParamsImpl that = (SendMessagePersistParamsImpl) o;

        // Each negated ternary is a null-safe equality test: two nulls match, and null against a
        // value does not.
        return _id == that._id
                && !(mGeneratedParamId != null ? !mGeneratedParamId.equals(that.mGeneratedParamId) : that.mGeneratedParamId != null)
                && mHasInlineAttaches == that.mHasInlineAttaches
                && !(mBundleMessageId != null ? !mBundleMessageId.equals(that.mBundleMessageId) : that.mBundleMessageId != null)
                && !(mSendingModeMessageId != null ? !mSendingModeMessageId.equals(that.mSendingModeMessageId) : that.mSendingModeMessageId != null)
                && !(mMessageBodyPlain != null ? !mMessageBodyPlain.equals(that.mMessageBodyPlain) : that.mMessageBodyPlain != null)
                && !(mMessageBodyHtml != null ? !mMessageBodyHtml.equals(that.mMessageBodyHtml) : that.mMessageBodyHtml != null)
                && !(mSubject != null ? !mSubject.equals(that.mSubject) : that.mSubject != null)
                && !(mCc != null ? !mCc.equals(that.mCc) : that.mCc != null)
                && !(mBcc != null ? !mBcc.equals(that.mBcc) : that.mBcc != null)
                && !(mTo != null ? !mTo.equals(that.mTo) : that.mTo != null)
                && !(mFrom != null ? !mFrom.equals(that.mFrom) : that.mFrom != null)
                && mSendMessageType == that.mSendMessageType
                && mSendMessageReason == that.mSendMessageReason
                && !(mAttachInfos != null ? !mAttachInfos.equals(that.mAttachInfos) : that.mAttachInfos != null)
                && mSendDate == that.mSendDate
                && mTransactionCategory == that.mTransactionCategory
                && !(mRemovedAttachedFileIndexes != null ? !mRemovedAttachedFileIndexes.equals(that.mRemovedAttachedFileIndexes) : that.mRemovedAttachedFileIndexes != null);
    }

    /**
     * Combines the same fields that equals compares, with the usual multiply-by-31 chain, so equal
     * objects get equal hash codes.
     */
    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves. For example, _id 5
        // gives 5, and _id 0x100000001 gives 0x100000000, which the int cast turns into 0.
        int result = (int) (_id ^ (_id >>> 32));
        result = 31 * result + (mGeneratedParamId != null ? mGeneratedParamId.hashCode() : 0);
        result = 31 * result + (mBundleMessageId != null ? mBundleMessageId.hashCode() : 0);
        result = 31 * result + (mSendingModeMessageId != null ? mSendingModeMessageId.hashCode() : 0);
        result = 31 * result + (mMessageBodyPlain != null ? mMessageBodyPlain.hashCode() : 0);
        result = 31 * result + (mMessageBodyHtml != null ? mMessageBodyHtml.hashCode() : 0);
        result = 31 * result + (mSubject != null ? mSubject.hashCode() : 0);
        result = 31 * result + (mCc != null ? mCc.hashCode() : 0);
        result = 31 * result + (mBcc != null ? mBcc.hashCode() : 0);
        result = 31 * result + (mTo != null ? mTo.hashCode() : 0);
        result = 31 * result + (mHasInlineAttaches ? 1 : 0);
        result = 31 * result + (mFrom != null ? mFrom.hashCode() : 0);
        result = 31 * result + (mSendMessageType != null ? mSendMessageType.hashCode() : 0);
        result = 31 * result + (mSendMessageReason != null ? mSendMessageReason.hashCode() : 0);
        result = 31 * result + (mAttachInfos != null ? mAttachInfos.hashCode() : 0);
        result = 31 * result + (mRemovedAttachedFileIndexes != null ? mRemovedAttachedFileIndexes.hashCode() : 0);
        result = 31 * result + (mTransactionCategory != null ? mTransactionCategory.hashCode() : 0);
        result = 31 * result + (int) (mSendDate ^ (mSendDate >>> 32));
        return result;
    }

    /**
     * Includes the full plain and HTML bodies, so the string can be very long for large messages.
     */
    @Override
    public String toString() {
        return "SendMessagePersistParamsImpl {" +
                "_id=" + _id +
                ", mGeneratedParamId='" + mGeneratedParamId + '\'' +
                ", mBundleMessageId='" + mBundleMessageId + '\'' +
                ", mSendingModeMessageId='" + mSendingModeMessageId + '\'' +
                ", mMessageBodyPlain='" + mMessageBodyPlain + '\'' +
                ", mMessageBodyHtml='" + mMessageBodyHtml + '\'' +
                ", mSubject='" + mSubject + '\'' +
                ", mCc='" + mCc + '\'' +
                ", mBcc='" + mBcc + '\'' +
                ", mTo='" + mTo + '\'' +
                ", mHasInlineAttaches=" + mHasInlineAttaches +
                ", mFrom='" + mFrom + '\'' +
                ", mSendMessageType=" + mSendMessageType +
                ", mSendMessageReason=" + mSendMessageReason +
                ", mAttachInfos=" + mAttachInfos +
                ", mRemovedAttachedFileIndexes=" + mRemovedAttachedFileIndexes +
                ", mState=" + mState +
                ", mIdErrorStatus=" + mIdErrorStatus +
                '}';
    }

    /**
     * Deep copy through the copy constructor, so child rows are fresh copies pointing to the new
     * object.
     */
    @Override
    public SendMessagePersistParamsImpl copy() {
        return new SendMessagePersistParamsImpl(this);
    }

    /**
     * Returns null for null input; otherwise a new ArrayList holding element.copy() for each
     * element in the same order. The returned elements still point to their old parent until the
     * caller resets them.
     */
    @Nullable
    private <T extends Copyable<T>> Collection<T> copyCollection(@Nullable Collection<T> collection) {
        Collection<T> copy = null;
        if (collection != null) {
            copy = new ArrayList<>(collection.size());
            for (T element : collection) {
                copy.add(element.copy());
            }
        }
        return copy;
    }

    public void setLinkedHtmlBody(String linkedHtmlBody) {
        mLinkedHtmlBody = linkedHtmlBody;
    }

    @Override
    @Nullable
    public String getLinkedHtmlBody() {
        return mLinkedHtmlBody;
    }

    public void setLinkedAttachMetadata(String linkedAttachMetadata) {
        mLinkedAttachMetadata = linkedAttachMetadata;
    }

    @Override
    @Nullable
    public String getLinkedAttachMetadata() {
        return mLinkedAttachMetadata;
    }

    public void setLinkedCc(String linkedCC) {
        mLinkedCC = linkedCC;
    }

    public void setLinkedBcc(String linkedBcc) {
        mLinkedBcc = linkedBcc;
    }

    @Override
    @Nullable
    public String getLinkedBcc() {
        return mLinkedBcc;
    }

    public void setLinkedDate(long linkedDate) {
        mLinkedDate = linkedDate;
    }

    @Override
    @Nullable
    public long getLinkedDate() {
        return mLinkedDate;
    }

    public void setLinkedFromFull(String linkedFromFull) {
        mLinkedFromFull = linkedFromFull;
    }

    @Override
    @Nullable
    public String getLinkedFromFull() {
        return mLinkedFromFull;
    }

    @Override
    @Nullable
    public String getHtmlBodyFactory() {
        return mHtmlBodyFactory;
    }

    public void setHtmlBodyFactory(String htmlBodyFactory) {
        mHtmlBodyFactory = htmlBodyFactory;
    }

    @Override
    public MailItemTransactionCategory getTransactionCategory() {
        return mTransactionCategory;
    }

    public void setTransactionCategory(MailItemTransactionCategory transactionCategory) {
        mTransactionCategory = transactionCategory;
    }

    public void setLinkedTo(String linkedTo) {
        mLinkedTo = linkedTo;
    }

    @Override
    @Nullable
    public String getLinkedTo() {
        return mLinkedTo;
    }

    @Override
    @Nullable
    public String getLinkedCc() {
        return mLinkedCC;
    }

    public void setLinkedSubject(String linkedSubject) {
        mLinkedSubject = linkedSubject;
    }

    @Override
    public String getLinkedSubject() {
        return mLinkedSubject;
    }

    @Override
    public String getLinkedHtmlBodyPlain() {
        return mLinkedHtmlBodyPlain;
    }

    public void setLinkedHtmlBodyPlain(String linkedHtmlBodyPlain) {
        mLinkedHtmlBodyPlain = linkedHtmlBodyPlain;
    }

    /**
     * Returns the value stored in COL_NAME_LINKED_FROM_SHORT; the full form comes from
     * getLinkedFromFull.
     */
    @Override
    public String getLinkedFrom() {
        return mLinkedFrom;
    }

    public void setLinkedFrom(String linkedFrom) {
        mLinkedFrom = linkedFrom;
    }
}

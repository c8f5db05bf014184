/*
 * Maps a money-transfer attachment of a mail message to the mails_money_attachments table through
 * ORMLite and passes it between Android components as a Parcelable. It keeps the transaction's id,
 * state, card type, currency, expiry, phone, amount and account, plus its own send state (NEW,
 * SENT, TO_CANCEL, CANCELED). Foreign fields link it to its MailMessageContent and to send-message
 * persist params. The transaction id and message content form a unique pair in the table. A copy
 * constructor backs copy for the cache, and acceptConverter hands the object to a converter that
 * builds its MailAttacheMoney view object.
 */
package ru.pelraro.mailbox.content;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.support.annotation.VisibleForTesting;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.mailbox.content.cache.Copyable;

@DatabaseTable(tableName = "mails_money_attachments")
public class AttachMoney implements Parcelable, BaseColumns, Serializable, RawId<Integer>, Copyable<AttachMoney> {
    public static final String COL_NAME_TRANSACTION_ID = "tr_id";
    public static final String COL_NAME_TRANSACTION_STATE = "tr_state";
    private static final long serialVersionUID = -157340104825523154L;
    public static final String COL_NAME_MESSAGE_CONTENT = "message_content";
    public static final String COL_NAME_INTERNAL_STATE = "int_state";
    public static final String COL_NAME_CARD_TYPE = "card_type";
    public static final String COL_NAME_CURRENCY = "currency";
    public static final String COL_NAME_EXPIRES = "expires";
    public static final String COL_NAME_PHONE = "phone";
    public static final String COL_NAME_AMOUNT = "amount";
    public static final String SEND_MAIL_PARAMS = "send_mail_persist_params";
    public static final String COL_NAME_ACCOUNT = "account";

    public static final String TABLE_NAME = "mails_money_attachments";
    /**
     * Content URI and MIME type name this table for content-provider access.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.content/mails_money_attachments");
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mails_money_attachments";

    public static final Parcelable.Creator<AttachMoney> CREATOR = new Parcelable.Creator<AttachMoney>() {
        public AttachMoney createFromParcel(Parcel source) {
            return new AttachMoney(source);
        }

        public AttachMoney[] newArray(int size) {
            return new AttachMoney[size];
        }
    };

    /**
     * Foreign field: only the persist params' id is stored. It is not written to the parcel and
     * not copied.
     */
    @DatabaseField(columnName = SEND_MAIL_PARAMS, foreign = true)
    private SendMessagePersistParamsImpl mPersistParams;

    /**
     * Stored as the constant's name, not its ordinal, so in the database NEW stays NEW even if the
     * enum is reordered.
     */
    @DatabaseField(columnName = COL_NAME_INTERNAL_STATE, dataType = DataType.ENUM_STRING)
    private State mState = State.NEW;

    /**
     * Not a column. It controls whether the parent message is written to and read from the parcel.
     */
    private boolean mParcelMessageContent = true;

    @DatabaseField(columnName = _ID, generatedId = true)
    private Integer mId;

    /**
     * uniqueCombo together with the message content column: a message can hold a given transaction
     * id only once, and a second insert with the same pair fails.
     */
    @DatabaseField(columnName = COL_NAME_TRANSACTION_ID, uniqueCombo = true)
    private String mTransactionId;

    @DatabaseField(columnName = COL_NAME_TRANSACTION_STATE)
    private String mTransactionState;

    @DatabaseField(columnName = COL_NAME_CARD_TYPE)
    private String mCardType;

    @DatabaseField(columnName = COL_NAME_CURRENCY)
    private String mCurrency;

    /**
     * Primitive, so an unset expiry reads as 0 rather than null.
     */
    @DatabaseField(columnName = COL_NAME_EXPIRES)
    private long mExpires;

    @DatabaseField(columnName = COL_NAME_PHONE)
    private String mPhone;

    @DatabaseField(columnName = COL_NAME_AMOUNT)
    private String mAmount;

    @DatabaseField(columnName = COL_NAME_ACCOUNT)
    private String mAccount;

    @DatabaseField(columnName = COL_NAME_MESSAGE_CONTENT, uniqueCombo = true, foreign = true)
    private MailMessageContent mMessageContent;

    public AttachMoney() {
    }

    /**
     * Reads in the same order writeToParcel writes: id, transaction id, transaction state, card
     * type, currency, expiry, phone, amount, state, account, flag, then the optional parent.
     */
    protected AttachMoney(Parcel in) {
        mId = (Integer) in.readValue(Integer.class.getClassLoader());
        mTransactionId = in.readString();
        mTransactionState = in.readString();
        mCardType = in.readString();
        mCurrency = in.readString();
        mExpires = in.readLong();
        mPhone = in.readString();
        mAmount = in.readString();
        // Rebuilds the state from its ordinal. An index outside values() throws
        // ArrayIndexOutOfBoundsException.
        mState = State.values()[in.readInt()];
        mAccount = in.readString();
        mParcelMessageContent = in.readByte() != 0;
        if (mParcelMessageContent) {
            mMessageContent = in.readParcelable(MailMessageContent.class.getClassLoader());
            if (mMessageContent != null) {
                // Re-registers with the unparcelled parent so the parent and child point at each
                // other.
                mMessageContent.getAttachMoney().add(this);
            }
        }
    }

    @VisibleForTesting
    public AttachMoney(String transactionId, String transactionState, String cardType, String currency, long expires, String phone, String amount) {
        mTransactionId = transactionId;
        mTransactionState = transactionState;
        mCardType = cardType;
        mCurrency = currency;
        mExpires = expires;
        mPhone = phone;
        mAmount = amount;
    }

    /**
     * Copies every data field and the state, but not the persist params or the parent. The parcel
     * flag stays at its default of true.
     */
    public AttachMoney(AttachMoney attachMoney) {
        mId = attachMoney.mId;
        mTransactionId = attachMoney.mTransactionId;
        mTransactionState = attachMoney.mTransactionState;
        mCardType = attachMoney.mCardType;
        mCurrency = attachMoney.mCurrency;
        mExpires = attachMoney.mExpires;
        mPhone = attachMoney.mPhone;
        mAmount = attachMoney.mAmount;
        mAccount = attachMoney.mAccount;
        mState = attachMoney.mState;
    }

    public String getAmount() {
        return mAmount;
    }

    public void setAmount(String amount) {
        mAmount = amount;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public long getExpires() {
        return mExpires;
    }

    public void setExpires(long expires) {
        mExpires = expires;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public String getCardType() {
        return mCardType;
    }

    public void setCardType(String cardType) {
        mCardType = cardType;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }

    public Integer getGeneratedId() {
        return mId;
    }

    public void setGeneratedId(Integer id) {
        mId = id;
    }

    public SendMessagePersistParamsImpl getPersistParams() {
        return mPersistParams;
    }

    public void setPersistParams(SendMessagePersistParamsImpl persistParams) {
        mPersistParams = persistParams;
    }

    /**
     * Null-safe on every field. The state, persist params and parent are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AttachMoney that = (AttachMoney) o;

        // Expiry is a primitive long, so it is compared directly, while each reference field is
        // compared null-safely.
        if (mExpires != that.mExpires) return false;
        if (mId != null ? !mId.equals(that.mId) : that.mId != null) return false;
        if (!eq(mTransactionId, that.mTransactionId)) return false;
        if (!eq(mTransactionState, that.mTransactionState)) return false;
        if (!eq(mCardType, that.mCardType)) return false;
        if (mCurrency != null ? !mCurrency.equals(that.mCurrency) : that.mCurrency != null)
            return false;
        if (mPhone != null ? !mPhone.equals(that.mPhone) : that.mPhone != null) return false;
        if (mAccount != null ? !mAccount.equals(that.mAccount) : that.mAccount != null)
            return false;
        return eq(mAmount, that.mAmount);

    }

    /**
     * Null equals only null; otherwise the first value's equals decides.
     */
    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    private static int hash(Object o) {
        return o == null ? 0 : o.hashCode();
    }

    /**
     * Uses the same fields as equals, nulls as 0.
     */
    @Override
    public int hashCode() {
        int result = mId != null ? mId.hashCode() : 0;
        result = 31 * result + hash(mTransactionId);
        result = 31 * result + hash(mTransactionState);
        result = 31 * result + hash(mCardType);
        result = 31 * result + (mCurrency != null ? mCurrency.hashCode() : 0);
        // Folds the 64-bit expiry into 32 bits by XORing its high and low halves. For example, an
        // expiry of 4294967301 (2^32 + 5) has a high half of 1 and a low half of 5, which gives 4.
        result = 31 * result + (int) (mExpires ^ (mExpires >>> 32));
        result = 31 * result + (mPhone != null ? mPhone.hashCode() : 0);
        result = 31 * result + (mAccount != null ? mAccount.hashCode() : 0);
        result = 31 * result + hash(mAmount);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mId);
        dest.writeString(mTransactionId);
        dest.writeString(mTransactionState);
        dest.writeString(mCardType);
        dest.writeString(mCurrency);
        dest.writeLong(mExpires);
        dest.writeString(mPhone);
        dest.writeString(mAmount);
        // The state goes into the parcel by ordinal, unlike the database, so both ends need the
        // same enum order.
        dest.writeInt(mState.ordinal());
        dest.writeString(mAccount);
        // The flag precedes the parent so the reader knows whether a parent follows.
        dest.writeByte(mParcelMessageContent ? (byte) 1 : (byte) 0);
        if (mParcelMessageContent) {
            if (mMessageContent != null) {
                // The parent is told about this attachment before it parcels itself inside this
                // parcel.
                mMessageContent.setSkipAttachParcel(this);
            }
            dest.writeParcelable(mMessageContent, 0);
        }
    }

    public String getTransactionState() {
        return mTransactionState;
    }

    public void setTransactionState(String transactionState) {
        mTransactionState = transactionState;
    }

    public MailMessageContent getMessageContent() {
        return mMessageContent;
    }

    public void setMessageContent(MailMessageContent messageContent) {
        mMessageContent = messageContent;
    }

    public void setParcelMessageContent(boolean parcelMessageContent) {
        mParcelMessageContent = parcelMessageContent;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public String getAccount() {
        return mAccount;
    }

    /**
     * Delegates the conversion to the given converter, passing this object.
     */
    public MailAttacheMoney acceptConverter(MoneyToViewModelConverter converter) {
        return converter.convert(this);
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
    }

    @Override
    public AttachMoney copy() {
        return new AttachMoney(this);
    }

    /**
     * Declaration order fixes the ordinals that the parcel carries.
     */
    public enum State {NEW, SENT, TO_CANCEL, CANCELED}
}

/*
 * Immutable view model of a money transfer attached to a message, holding its id, transaction
 * state, card type, amount, currency, expiry time and attachment state. isExpired combines the
 * clock with both states to decide whether the transfer is still actionable. The Builder can only
 * start from an existing instance, so a change means copying the fields, overriding some and
 * building a new object. Equality and hashing use the amount, transaction state, card and currency
 * only.
 */
package ru.pelraro.mailbox.content;

import ru.pelraro.fragments.adapter.AdapterItem;

public class MailAttacheMoney implements AdapterItem, AttachMoneyViewModel {

    private final String mId;
    private final TransactionState mTransactionState;
    private final CardType mCard;
    private final long mAmount;
    private final Currency mCurrency;
    /**
     * Compared with System.currentTimeMillis, so it holds a time in epoch milliseconds.
     */
    private final long mExpires;
    private final AttachMoney.State mState;

    /**
     * Nothing here checks for null, but hashCode dereferences the transaction state, card and
     * currency, and equals dereferences the currency, so those must be non-null for either to
     * work.
     */
    MailAttacheMoney(String id, TransactionState transactionState, CardType card, long amount, Currency currency, long expires, AttachMoney.State state) {
        mId = id;
        mTransactionState = transactionState;
        mCard = card;
        mAmount = amount;
        mCurrency = currency;
        mExpires = expires;
        mState = state;
    }

    private MailAttacheMoney(Builder builder) {
        this(
                builder.mId,
                builder.mTransactionState,
                builder.mCard,
                builder.mAmount,
                builder.mCurrency,
                builder.mExpires,
                builder.mState
        );
    }

    /**
     * The Builder's only constructor takes a prototype, so this is a copy-and-modify entry point
     * and not a way to start from empty.
     */
    public static Builder newBuilder(MailAttacheMoney money) {
        return new Builder(money);
    }


    @Override
    public String getId() {
        return mId;
    }

    @Override
    public TransactionState getTransactionState() {
        return mTransactionState;
    }

    @Override
    public CardType getCardType() {
        return mCard;
    }

    @Override
    public Currency getCurrency() {
        return mCurrency;
    }

    @Override
    public long getAmount() {
        return mAmount;
    }

    /**
     * True when the current time is past the expiry, or the transaction is in any state other than
     * PENDING, or the attachment state is CANCELED or TO_CANCEL. For example, a PENDING transfer
     * with state NEW that expires at 1000 is not expired at time 500 but is expired at time 1001.
     */
    @Override
    public boolean isExpired() {
        return System.currentTimeMillis() > mExpires || mTransactionState != TransactionState.PENDING || mState == AttachMoney.State.CANCELED || mState == AttachMoney.State.TO_CANCEL;
    }

    @Override
    public boolean isNew() {
        return mState == AttachMoney.State.NEW;
    }

    /**
     * The getClass check means a subclass instance is never equal to this class. The id, expiry
     * and state are not compared, so two transfers that differ only in id are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MailAttacheMoney that = (MailAttacheMoney) o;

        return (mAmount == that.mAmount && mTransactionState == that.mTransactionState && mCard == that.mCard && mCurrency.equals(that.mCurrency));
    }

    @Override
    public int hashCode() {
        int result = mTransactionState.hashCode();
        result = 31 * result + mCard.hashCode();
        // Folds the 64-bit amount by XOR-ing its high half into its low half, so an amount of 1L
        // << 32 contributes 1 and the high bits still count.
        result = 31 * result + (int) (mAmount ^ (mAmount >>> 32));
        result = 31 * result + mCurrency.hashCode();
        return result;
    }

    /**
     * A mutable copy of the outer fields; every setter returns this so calls can be chained before
     * build.
     */
    public static final class Builder {
        private TransactionState mTransactionState;
        private CardType mCard;
        private long mAmount;
        private Currency mCurrency;
        private long mExpires;
        private AttachMoney.State mState;
        private String mId;

        /**
         * Copies every field of the prototype, including the id, expiry and state that equals
         * ignores.
         */
        public Builder(MailAttacheMoney prototype) {
            setAmount(prototype.mAmount);
            setCard(prototype.mCard);
            setCurrency(prototype.mCurrency);
            setExpires(prototype.mExpires);
            setId(prototype.mId);
            setState(prototype.mState);
            setTransactionState(prototype.mTransactionState);
        }

        public Builder setTransactionState(TransactionState transactionState) {
            mTransactionState = transactionState;
            return this;
        }

        public Builder setCard(CardType card) {
            mCard = card;
            return this;
        }

        public Builder setAmount(long amount) {
            mAmount = amount;
            return this;
        }

        public Builder setCurrency(Currency currency) {
            mCurrency = currency;
            return this;
        }

        public Builder setExpires(long expires) {
            mExpires = expires;
            return this;
        }

        public Builder setState(AttachMoney.State state) {
            mState = state;
            return this;
        }

        public Builder setId(String id) {
            mId = id;
            return this;
        }

        /**
         * Creates a new instance on each call, and the builder stays usable for further changes
         * afterwards.
         */
        public MailAttacheMoney build() {
            return new MailAttacheMoney(this);
        }
    }
}

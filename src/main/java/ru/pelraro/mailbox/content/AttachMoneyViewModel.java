/*
 * Describes what a view needs to draw a money attachment: amount as a long, transaction state,
 * expiry and new flags, card type, currency and id. Card types map to drawable icons and
 * currencies to display characters.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.DrawableRes;

import com.my.mail.R;

public interface AttachMoneyViewModel {
    long getAmount();

    TransactionState getTransactionState();

    boolean isExpired();

    boolean isNew();

    CardType getCardType();

    Currency getCurrency();

    String getId();

    enum CardType {
        VISA(R.drawable.ic_visa),
        MASTERCARD(R.drawable.ic_mastercard),
        MAESTRO(R.drawable.ic_maestro),
        MIR(R.drawable.ic_mir),
        /**
         * Unknown cards fall back to the Mastercard icon.
         */
        OTHER(R.drawable.ic_mastercard);

        @DrawableRes
        private final int mRes;

        CardType(@DrawableRes int res) {
            mRes = res;
        }

        public int getRes() {
            return mRes;
        }
    }

    enum Currency {
        /**
         * Any currency other than RUB shows the '$' character.
         */
        RUB('₽'), OTHER('$');

        private final char mRepr;

        Currency(char repr) {
            mRepr = repr;
        }

        public char getSymbol() {
            return mRepr;
        }
    }

    enum TransactionState {
        PENDING, ACQUIRED, CANCELED, OUTDATED
    }
}

/*
 * Categories a message can be tagged with. Each constant overrides methods to give its own string,
 * color and drawable resource ids and an analytics name. toString returns the same lower-case text
 * as getAnalyticsName. from maps a category string back to a constant by upper-casing it and
 * comparing it with the constant names.
 */
package ru.pelraro.mailbox.content;

import com.my.mail.R;

import java.util.Locale;
import java.util.NoSuchElementException;

public enum MailItemTransactionCategory {
    ORDER {
        @Override
        public int getNameResourceId() {
            return R.string.transaction_category_order;
        }

        @Override
        public int getColorResId() {
            return R.color.transaction_order;
        }

        @Override
        public int getDrawableResId() {
            return R.drawable.mrk_order;
        }

        @Override
        public String getAnalyticsName() {
            return "order";
        }

        // With toString overridden, name() and toString() differ: ORDER.toString() is "order"
        // while name() stays "ORDER". from compares against name().
        @Override
        public String toString() {
            return "order";
        }
    },
    TRAVEL {
        @Override
        public int getNameResourceId() {
            return R.string.transaction_category_travel;
        }

        @Override
        public int getColorResId() {
            return R.color.transaction_travel;
        }

        @Override
        public int getDrawableResId() {
            return R.drawable.mrk_travels;
        }

        @Override
        public String getAnalyticsName() {
            return "travel";
        }

        @Override
        public String toString() {
            return "travel";
        }
    },
    FINANCE {
        @Override
        public int getNameResourceId() {
            return R.string.transaction_category_finance;
        }

        @Override
        public int getColorResId() {
            return R.color.transaction_finance;
        }

        @Override
        public int getDrawableResId() {
            return R.drawable.mrk_finance;
        }

        @Override
        public String getAnalyticsName() {
            return "finance";
        }

        @Override
        public String toString() {
            return "finance";
        }
    },
    REGISTRATION {
        @Override
        public int getNameResourceId() {
            return R.string.transaction_category_registration;
        }

        @Override
        public int getColorResId() {
            return R.color.transaction_registration;
        }

        @Override
        public int getDrawableResId() {
            return R.drawable.mrk_registration;
        }

        @Override
        public String getAnalyticsName() {
            return "registration";
        }

        @Override
        public String toString() {
            return "registration";
        }
    },
    EVENT {
        @Override
        public int getNameResourceId() {
            return R.string.transaction_category_event;
        }

        @Override
        public int getColorResId() {
            return R.color.transaction_events;
        }

        @Override
        public int getDrawableResId() {
            return R.drawable.mrk_events;
        }

        @Override
        public String getAnalyticsName() {
            return "event";
        }

        @Override
        public String toString() {
            return "event";
        }
    },
    FEES {

        @Override
        public int getNameResourceId() {
            return R.string.transaction_category_fees;
        }

        @Override
        public int getColorResId() {
            return R.color.transaction_fees;
        }

        @Override
        public int getDrawableResId() {
            return R.drawable.mrk_fees;
        }

        @Override
        public String getAnalyticsName() {
            return "fees";
        }

        @Override
        public String toString() {
            return "fees";
        }
    },
    /**
     * This constant returns 0 for all three resource ids, a value Android never assigns to a
     * resource. Callers must check for 0 before loading a string, color or drawable.
     */
    NO_CATEGORIES {

        @Override
        public int getNameResourceId() {
            return 0;
        }

        @Override
        public int getColorResId() {
            return 0;
        }

        @Override
        public int getDrawableResId() {
            return 0;
        }

        @Override
        public String getAnalyticsName() {
            return "no_categories";
        }

        @Override
        public String toString() {
            return "no_categories";
        }
    };

    /**
     * These methods are abstract, so every constant must override all of them; a new constant
     * without them does not compile.
     */
    public abstract int getNameResourceId();

    public abstract int getColorResId();

    public abstract int getDrawableResId();

    public abstract String getAnalyticsName();

    /**
     * Upper-casing uses Locale.ENGLISH, so a device locale such as Turkish cannot turn "i" into a
     * dotted capital and break a match. For example, "Travel" becomes "TRAVEL" and returns TRAVEL,
     * and "no_categories" returns NO_CATEGORIES. A null category throws NullPointerException from
     * toUpperCase.
     */
    public static MailItemTransactionCategory from(String category) {
        String upperCase = category.toUpperCase(Locale.ENGLISH);
        for (MailItemTransactionCategory value : MailItemTransactionCategory.values()) {
            if (value.name().equals(upperCase)) {
                return value;
            }
        }
        // The exception message is the input as received, before upper-casing.
        throw new NoSuchElementException(category);
    }
}

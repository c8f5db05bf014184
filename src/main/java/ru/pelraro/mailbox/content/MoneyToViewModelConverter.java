/*
 * Turns AttachMoney records into MailAttacheMoney view models, converting raw text fields into
 * enums and the amount into a long, and scaling the expiry. The static convert walks a collection
 * with one shared converter. Each item chooses how to convert itself through acceptConverter,
 * which receives that converter.
 */
package ru.pelraro.mailbox.content;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;

public class MoneyToViewModelConverter {

    /**
     * Transaction id and state are copied unchanged. The other five values pass through the
     * private parsers below, and any exception they throw reaches the caller.
     */
    public MailAttacheMoney convert(AttachMoney attachMoney) {
        return new MailAttacheMoney(attachMoney.getTransactionId(),
                parseTransaction(attachMoney.getTransactionState()), parseType(attachMoney.getCardType()),
                parseAmount(attachMoney.getAmount()), parseCurrency(attachMoney.getCurrency()),
                parseExpires(attachMoney.getExpires()), attachMoney.getState());
    }

    public static Collection<MailAttacheMoney> convert(Collection<? extends AttachMoney> items) {
        final MoneyToViewModelConverter converter = new MoneyToViewModelConverter();
        return CollectionUtils.collect(items, new Transformer<AttachMoney, MailAttacheMoney>() {
            @Override
            public MailAttacheMoney transform(AttachMoney attachMoney) {
                return attachMoney.acceptConverter(converter);
            }
        });
    }

    /**
     * Multiplies by 1000, so 1500 becomes 1500000.
     */
    private long parseExpires(long expires) {
        return expires * 1000;
    }

    /**
     * Matching ignores case under the English locale, so "rub" and "Rub" both give RUB, and every
     * other code maps to OTHER. The currency must be non-null.
     */
    private AttachMoneyViewModel.Currency parseCurrency(String currency) {
        AttachMoneyViewModel.Currency result;
        switch (currency.toUpperCase(Locale.ENGLISH)) {
            case "RUB":
                result = AttachMoneyViewModel.Currency.RUB;
                break;
            default:
                result = AttachMoneyViewModel.Currency.OTHER;
        }
        return result;
    }

    /**
     * Only a scale of exactly 2 is shifted to minor units: "12.50" gives 1250, while "12" gives 12
     * and "12.5" truncates to 12. longValueExact throws ArithmeticException if the shifted value
     * does not fit a long, and a non-numeric string throws NumberFormatException.
     */
    private long parseAmount(String amount) {
        BigDecimal parsedRaw = new BigDecimal(amount);
        return parsedRaw.scale() == 2 ? parsedRaw.movePointRight(2).longValueExact() : parsedRaw.longValue();
    }

    /**
     * Matching is case-sensitive; any unrecognized state falls back to PENDING, the same result as
     * "pending".
     */
    private AttachMoneyViewModel.TransactionState parseTransaction(String transactionState) {
        AttachMoneyViewModel.TransactionState state;
        switch (transactionState) {
            case "pending":
                state = AttachMoneyViewModel.TransactionState.PENDING;
                break;
            case "acquired":
                state = AttachMoneyViewModel.TransactionState.ACQUIRED;
                break;
            case "outdated":
                state = AttachMoneyViewModel.TransactionState.OUTDATED;
                break;
            case "canceled":
                state = AttachMoneyViewModel.TransactionState.CANCELED;
                break;
            default:
                state = AttachMoneyViewModel.TransactionState.PENDING;
                break;
        }
        return state;
    }

    /**
     * Only these lowercase names match; anything else, including "VISA", maps to OTHER.
     */
    private AttachMoneyViewModel.CardType parseType(String cardType) {
        AttachMoneyViewModel.CardType type;
        switch (cardType) {
            case "visa":
                type = AttachMoneyViewModel.CardType.VISA;
                break;
            case "mastercard":
                type = AttachMoneyViewModel.CardType.MASTERCARD;
                break;
            case "maestro":
                type = AttachMoneyViewModel.CardType.MAESTRO;
                break;
            case "mir":
                type = AttachMoneyViewModel.CardType.MIR;
                break;
            default:
                type = AttachMoneyViewModel.CardType.OTHER;
                break;
        }
        return type;
    }
}

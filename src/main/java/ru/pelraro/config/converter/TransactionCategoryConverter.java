/*
 * Maps each category string through MailItemTransactionCategory.from into an array of the same
 * length, so entry i of the result comes from entry i of the list.
 */
package ru.pelraro.config.converter;

import java.util.List;

import ru.pelraro.mailbox.content.MailItemTransactionCategory;

public class TransactionCategoryConverter {

    public MailItemTransactionCategory[] convert(List<String> source) {
        MailItemTransactionCategory[] result = new MailItemTransactionCategory[source.size()];
        for (int i = 0; i < source.size(); i++) {
            result[i] = MailItemTransactionCategory.from(source.get(i));
        }
        return result;
    }
}

/*
 * Maps transaction category names to MailItemTransactionCategory values. The map is built once per
 * instance from the toString of every enum constant. parseCategory reads a single category from an
 * object, and parseList turns an array of names into constants.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.MailItemTransactionCategory;

public class TransactionCategoryParser extends BaseJsonParser {
    private Map<String, MailItemTransactionCategory> categoryMap = new HashMap<String, MailItemTransactionCategory>();

    @Override
    public Object parse(JSONObject jsonObj) throws JSONException {
        return parseCategory(jsonObj);
    }

    public TransactionCategoryParser(){
        this.populateCategories();
    }

    /**
     * Keys are toString values, so an enum that overrides toString changes which strings match. A
     * later constant with the same string replaces an earlier one.
     */
    private void populateCategories() {
        for (MailItemTransactionCategory category : MailItemTransactionCategory.values()) {
            categoryMap.put(category.toString(), category);
        }
    }

    public MailItemTransactionCategory parseCategory(JSONObject jsonObj) throws JSONException {
        MailItemTransactionCategory transactionCategory;
        // A missing key yields NO_CATEGORIES, but an unknown name that is present yields null, so
        // callers must handle both cases.
        if (jsonObj.has("transaction_category")) {
            String transactionCategoryStr = jsonObj.getString("transaction_category");
            transactionCategory = categoryMap.get(transactionCategoryStr);
        } else {
            transactionCategory = MailItemTransactionCategory.NO_CATEGORIES;
        }
        return transactionCategory;
    }

    @Override
    public List<MailItemTransactionCategory> parseList(JSONArray jsonArr) throws JSONException {
        List<MailItemTransactionCategory> transactionCategories = new ArrayList<MailItemTransactionCategory>();
        // Unknown names are skipped and duplicates are kept, so the list can be shorter than the
        // array. Example: ["X","bogus","X"] gives [X, X] when X is a known name.
        for (int i = 0; i < jsonArr.length(); i++) {
            final String categoryName = jsonArr.getString(i);
            MailItemTransactionCategory transactionCategory = categoryMap.get(categoryName);
            if (transactionCategory != null) {
                transactionCategories.add(transactionCategory);
            }
        }
        return transactionCategories;
    }

}

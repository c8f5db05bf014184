/*
 * Builds AttachMoney payment data from JSON in two layouts. The flat layout has camelCase keys at
 * the top level. The meta layout has the id on top and the details in a nested meta object. Both
 * classes implement the raw interface, so typed results come from parseTransaction.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.AttachMoney;

public interface TransactionParser<T> {

    T parse (JSONObject jsonObject) throws JSONException;

    final class FlatTransactionParser implements TransactionParser {

        @Override
        public Object parse(JSONObject jsonObject) throws JSONException {
            return parseTransaction(jsonObject);
        }

        public AttachMoney parseTransaction(JSONObject jsonObject) throws JSONException {
            AttachMoney money = new AttachMoney();
            money.setTransactionId(jsonObject.getString("transactionId"));
            // Phone is optional; org.json's optString returns an empty string when the key is
            // missing. The other getX calls throw JSONException for a missing key.
            money.setPhone(jsonObject.optString("phone"));
            money.setCardType(jsonObject.getString("typeCard"));
            money.setExpires(jsonObject.getLong("expires"));
            // A missing transaction state defaults to "pending", while currency here is required.
            money.setTransactionState(jsonObject.optString("transactionState", "pending"));
            money.setCurrency(jsonObject.getString("currency"));
            money.setAmount(jsonObject.getString("amount"));
            return money;
        }
    }

    final class MetaTransactionParser implements TransactionParser {

        @Override
        public Object parse(JSONObject jsonObject) throws JSONException {
            return parseTransaction(jsonObject);
        }

        public AttachMoney parseTransaction(JSONObject jsonObject) throws JSONException {
            AttachMoney money = new AttachMoney();
            // In this layout the state is required and the currency is optional, defaulting to
            // "RUB", which is the reverse of the flat parser.
            money.setTransactionId(jsonObject.getString("id"));
            JSONObject metaJsonObject = jsonObject.getJSONObject("meta");
            money.setPhone(metaJsonObject.optString("phone"));
            money.setCardType(metaJsonObject.getString("card_type"));
            money.setTransactionState(metaJsonObject.getString("state"));
            money.setExpires(metaJsonObject.getLong("expires"));
            money.setCurrency(metaJsonObject.optString("currency", "RUB"));
            money.setAmount(metaJsonObject.getString("amount"));
            // The meta layout always marks the money as SENT, while the flat parser never sets
            // this state.
            money.setState(AttachMoney.State.SENT);
            return money;
        }
    }
}

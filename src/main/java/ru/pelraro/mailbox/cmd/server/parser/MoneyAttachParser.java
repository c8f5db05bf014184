/*
 * Handles attachments of type "money". A MetaTransactionParser builds the AttachMoney from the
 * JSON, and the object is then given the account and the message content passed at construction.
 * No prefetch path is set for these attachments.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.util.JsonUtils;

public class MoneyAttachParser extends BaseJsonParser {
    private final MailMessageContent messageContent;
    private final TransactionParser<AttachMoney> moneyParser;

    public MoneyAttachParser(MailMessageContent messageContent) {
        this.messageContent = messageContent;
        moneyParser = new TransactionParser.MetaTransactionParser();
    }

    @Override
    public Object parse(JSONObject attachJson) throws JSONException {
        return parseMoney(attachJson);
    }

    @Override
    protected boolean accepts(JSONObject attachJson) {
        return JsonUtils.optString(attachJson, "type", "attach").equals("money");
    }

    public AttachMoney parseMoney(JSONObject moneyJson) throws JSONException {
        final AttachMoney attachMoney = moneyParser.parse(moneyJson);
        // The account is read from the message content, so that content must not be null when
        // parseMoney runs.
        attachMoney.setAccount(messageContent.getAccount());
        attachMoney.setMessageContent(messageContent);
        return attachMoney;
    }
}

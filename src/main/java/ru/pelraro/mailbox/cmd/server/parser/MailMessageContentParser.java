/*
 * Turns one message JSON object into a MailMessageContent with its headers, flags, bodies and
 * every kind of attachment. parse fills the plain fields first. parseAttaches then builds the
 * mail's own parts and the linked files, and only after that is fillAttachLinkInfo called on the
 * finished content. The inline image content ids are read into a map keyed by part id before any
 * part is parsed, so each part can be given its cid as soon as it is created. The context, account
 * name and host given to the constructor are passed on to the attachment parsers.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MetaContact;
import ru.pelraro.util.JsonUtils;

/**
 * Reads a message with its body: "id", "folder", "correspondents" (from, to, cc), "reply_to",
 * "subject", "date" (seconds), "flags", "can_unsubscribe", "body_html", "body_plain", the mail's
 * own parts in "attaches", linked files (cloud, cloud stock, link, money) in "attaches_new" and
 * the inline images' content ids in "map_inline_img".
 */
public class MailMessageContentParser extends BaseMailMessageContentParser {

    private final Context context;
    private final String accountName;
    private final String host;

    public MailMessageContentParser(Context context, String accountName, String host) {
        this.context = context;
        this.accountName = accountName;
        this.host = host;
    }

    @Override
    public MailMessageContent parse(JSONObject json) throws JSONException {
        MailMessageContent content = new MailMessageContent();
        // "id" is the one required field here. getString throws JSONException when it is missing,
        // which fails the whole message, while every other field falls back to a default.
        content.setId(json.getString("id"));
        content.setAccount(accountName);
        JSONObject correspondents = json.optJSONObject("correspondents");
        if (correspondents != null) {
            JSONArray from = correspondents.optJSONArray("from");
            // Only the first "from" entry gives the plain sender address, while fromFull keeps all
            // entries formatted together. An empty or missing array leaves both unset.
            if (from != null && from.length() > 0) {
                content.setFrom(from.getJSONObject(0).getString("email"));
                content.setFromFull(EmailAddressFormatter.formatAddresses(from));
            }
            content.setTo(formatOptional(correspondents, "to"));
            content.setCC(formatOptional(correspondents, "cc"));
        }
        content.setReplyTo(JsonUtils.optString(json, "reply_to", null));
        content.setSubject(JsonUtils.optString(json, "subject", ""));
        // The server sends seconds and the content stores milliseconds, so 1500000000 becomes
        // 1500000000000. A missing date gives 0.
        content.setDate(json.optLong("date", 0) * 1000L);
        JSONObject flags = json.optJSONObject("flags");
        if (flags != null) {
            content.setUnread(flags.optBoolean("unread"));
            content.setFlagged(flags.optBoolean("flagged"));
        }
        content.setCanUnsubscribe(json.optBoolean("can_unsubscribe", false));
        // The sender's card, given for a sender not in the address book.
        JSONObject contact = json.optJSONObject("contact");
        if (contact != null) {
            content.setMetaContact(MetaContact.parse(contact.toString()));
        }
        // A missing body is stored as an empty string, never null, and both bodies pass through
        // trimLineBreaks.
        content.setBodyHTML(trimLineBreaks(JsonUtils.optString(json, "body_html", "")));
        content.setBodyPlain(trimLineBreaks(JsonUtils.optString(json, "body_plain", "")));
        // parseAttaches must run first, so the attachment lists of the content are filled before
        // fillAttachLinkInfo is given it.
        parseAttaches(json, content);
        fillAttachLinkInfo(content);
        return content;
    }

    private void parseAttaches(JSONObject json, MailMessageContent content) throws JSONException {
        Map<String, String> cids = new HashMap<>();
        // The map goes from part id to cid. If a part id appears twice, its last cid wins.
        for (Attach inline : new InlineImageMapParser().parseInlineImages(json)) {
            cids.put(inline.getPartId(), inline.getCid());
        }
        JSONArray attaches = json.optJSONArray("attaches");
        if (attaches != null) {
            // The folder id is passed as text. A missing "folder" gives "0", because optLong
            // defaults to 0.
            AttachParser parser = new AttachParser(context, content, accountName, host, String.valueOf(json.optLong("folder")));
            for (int i = 0; i < attaches.length(); i++) {
                Attach attach = parser.parseAttach(attaches.getJSONObject(i));
                // A part with no entry in the map gets null here, which setCid turns into
                // disposition ATTACHMENT. A matched part becomes INLINE.
                attach.setCid(cids.get(attach.getPartId()));
                content.getAttaches().add(attach);
            }
        }
        JSONArray linked = json.optJSONArray("attaches_new");
        if (linked != null) {
            // Each of the four parsers is handed the whole "attaches_new" array, and its results
            // go to a separate list of the content.
            addAll(content.getAttachClouds(), new CloudAttachParser(context, content).parse(linked));
            addAll(content.getAttachCloudStocks(), new CloudStockAttachParser(context, content).parse(linked));
            addAll(content.getAttachLinksList(), new LinkAttachParser(context, content).parse(linked));
            addAll(content.getAttachMoney(), new MoneyAttachParser(content).parse(linked));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void addAll(List<T> target, List<?> parsed) {
        target.addAll((List<T>) parsed);
    }

    private static String formatOptional(JSONObject correspondents, String key) throws JSONException {
        JSONArray addresses = correspondents.optJSONArray(key);
        // A missing key gives an empty string rather than null, so the "to" and "cc" fields are
        // never left null once correspondents exist.
        return addresses != null ? EmailAddressFormatter.formatAddresses(addresses) : "";
    }
}

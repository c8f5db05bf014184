/*
 * Parses a JSON contact card into seven optional text fields: phone, about, fax, address, url,
 * name and email. parse does not throw on bad JSON; it logs at debug level and returns a contact
 * whose fields are all null. On success each value is read with an empty-string default and cut to
 * 100 characters, and the email then loses a leading mailto: prefix.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.util.JsonUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MailFooter")
public class MetaContact {

    private static final Log LOG = Log.getLog(MetaContact.class);
    private static final String EMAIL_HEADER = "mailto:";
    @Nullable
    private String mPhone;
    @Nullable
    private String mAbout;
    @Nullable
    private String mFax;
    @Nullable
    private String mAddress;
    @Nullable
    private String mUrl;
    @Nullable
    private String mName;
    @Nullable
    private String mEmail;

    public static MetaContact parse(String body) {
        MetaContact contact = new MetaContact();
        JSONObject contactJSON;
        try {
            contactJSON = new JSONObject(body);
        } catch (JSONException e) {
            LOG.d("error, when parsing contact", e);
            return contact;
        }

        contact.mPhone = limitString(JsonUtils.optString(contactJSON, "telephone", ""));
        contact.mAbout = limitString(JsonUtils.optString(contactJSON, "about", ""));
        contact.mFax = limitString(JsonUtils.optString(contactJSON, "faxNumber", ""));
        contact.mAddress = limitString(JsonUtils.optString(contactJSON, "address", ""));
        contact.mUrl = limitString(JsonUtils.optString(contactJSON, "url", ""));
        contact.mName = limitString(JsonUtils.optString(contactJSON, "name", ""));
        contact.mEmail = limitString(JsonUtils.optString(contactJSON, "email", ""));
        // Stripping runs after truncation, so an over-long email keeps its trailing ellipsis, and
        // the prefix test sees only the shortened value.
        if (contact.mEmail.startsWith(EMAIL_HEADER)) {
            contact.mEmail = contact.mEmail.substring(EMAIL_HEADER.length(), contact.mEmail.length());
        }
        return contact;
    }

    @Nullable
    public String getPhone() {
        return mPhone;
    }

    @Nullable
    public String getAbout() {
        return mAbout;
    }

    @Nullable
    public String getFax() {
        return mFax;
    }

    @Nullable
    public String getAddress() {
        return mAddress;
    }

    @Nullable
    public String getUrl() {
        return mUrl;
    }

    @Nullable
    public String getName() {
        return mName;
    }

    @Nullable
    public String getEmail() {
        return mEmail;
    }

    /**
     * Strings of 100 or more characters become their first 100 characters plus "...", so an
     * exactly 100-character value grows to 103. Shorter values pass through unchanged.
     */
    private static String limitString(String source) {
        return source.length() >= 100 ? source.substring(0, 100) + "..." : source;
    }
}

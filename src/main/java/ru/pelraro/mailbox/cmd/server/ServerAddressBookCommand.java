/*
 * Requests the address book and turns the "contacts" array of the response into Contact objects
 * tagged with the current login. Any malformed entry fails the whole command with a
 * PostExecuteException.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.contact.Contact;
import ru.pelraro.util.JsonUtils;

/**
 * Loads the account's address book from the server; the OK data is a {@link Result}.
 */
@UrlPath(path = "addressbook")
public class ServerAddressBookCommand extends BaseServerCommand<ServerCommandEmailParams, ServerAddressBookCommand.Result> {

    public ServerAddressBookCommand(Context context, ServerCommandEmailParams params) {
        super(context, params);
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response result) throws NetworkCommand.PostExecuteException {
        try {
            JSONArray array = parseObject(result).getJSONArray("contacts");
            List<Contact> contacts = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // The e-mail is required: getString throws when it is missing, and that
                // JSONException aborts the whole list instead of skipping the entry.
                String email = item.getString("email");
                String name = JsonUtils.optString(item, "name", "");
                String lastName = JsonUtils.optString(item, "last_name", "");
                // Name and last name are joined by a space and trimmed, so with only a last name
                // the leading space disappears. When both are empty, the e-mail is used as the
                // display name.
                String displayName = (name + " " + lastName).trim();
                contacts.add(new Contact(email, name, lastName, TextUtils.isEmpty(displayName) ? email : displayName, 0, getLogin()));
            }
            return new Result(contacts);
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    /**
     * Holds the parsed contacts in server order; getContacts returns that list as it is stored.
     */
    public static class Result {
        private final List<Contact> mContacts;

        public Result(List<Contact> contacts) {
            mContacts = contacts;
        }

        public List<Contact> getContacts() {
            return mContacts;
        }
    }
}

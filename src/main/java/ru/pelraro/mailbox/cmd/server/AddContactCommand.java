/*
 * Posts a contact's address and name as the fields contact_email and contact_name. The answer body
 * is not read, so success is an OK status with null data.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;
import android.text.TextUtils;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Saves an address with its name to the account's address book.
 */
@UrlPath(path = "addressbook/add")
public class AddContactCommand extends BaseServerCommand<AddContactCommand.Params, Void> {

    public AddContactCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response result) {
        // Any 200 answer counts as success, whatever its body holds.
        return null;
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "contact_email")
        private final String mContactEmail;
        @Param(method = HttpMethod.POST, name = "contact_name")
        private final String mContactName;

        public Params(MailboxContext mailboxContext, String contactEmail, String contactName) {
            super(mailboxContext);
            mContactEmail = contactEmail;
            mContactName = contactName;
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o) && TextUtils.equals(mContactEmail, ((Params) o).mContactEmail)
                    && TextUtils.equals(mContactName, ((Params) o).mContactName);
        }

        @Override
        public int hashCode() {
            // Only the email enters the hash, while equals also compares the name; equal params
            // still hash alike, because both require the same email.
            return 31 * super.hashCode() + (mContactEmail != null ? mContactEmail.hashCode() : 0);
        }
    }
}

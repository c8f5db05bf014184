/*
 * Runs a command that copies the app's cached mail contacts into the device contacts provider for
 * every account of type "com.my.mail". executeSync needs an account in its Bundle params, then
 * checks contacts permissions and provider availability, ending with an ERROR status if any check
 * fails. When the params account has the ADDRESS_BOOK feature, it runs syncAccounts in a SafeTask.
 * With global contact sync on, each account's contacts are read from Contact.CONTENT_URI, turned
 * into ContactRecords and saved; with it off, they are removed. A per-account marker in
 * AccountManager user data holds 1 once merged, and 0 before that or after a reset.
 */
package ru.pelraro.sync;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.Permission;
import ru.pelraro.mailbox.content.contact.Contact;
import ru.pelraro.mailbox.content.contact.Phone;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.utils.safeutils.SafeTask;
import ru.pelraro.util.bitmapfun.upgrade.AvatarUrlCreator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SyncSystemContactsCommand", logLevel = Level.D)
public class SyncContactsCommand extends Command {

    private static final Log log = Log.getLog(SyncContactsCommand.class);

    /**
     * Application context from the constructor, so the command does not keep a shorter-lived
     * context alive.
     */
    private final Context context;

    @Nullable
    @Override
    protected Object onExecute(CommandContext context) {
        return executeSync(context);
    }

    public SyncContactsCommand(Context context, Bundle bundle) {
        super(bundle);
        this.context = context.getApplicationContext();
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getCommandGroupExecutor();
    }

    @SuppressWarnings("unchecked")
    @Nullable
    protected CommandStatus<?> executeSync(CommandContext commandContext) {
        // "bundle_id" is only logged; a missing "bundle_account" throws instead of returning a
        // status.
        log.d("Syncing contacts task with ID " + ((Bundle) getParams()).getInt("bundle_id"));
        final Account account = ((Bundle) getParams()).getParcelable("bundle_account");
        if (account == null) {
            log.e("Exiting with exception");
            throw new IllegalArgumentException("task cannot be executed without account");
        }
        // A missing contacts permission or an unavailable provider ends with an error, so the
        // job is retried.
        if (!Permission.READ_CONTACTS.isGranted(context) || !Permission.WRITE_CONTACTS.isGranted(context)) {
            log.e("Exiting contacts sync with RESULT_RESCHEDULE");
            return new CommandStatus.ERROR<>();
        } else if (!ContactsStorage.isAvailable(context)) {
            log.e("Contact provider is not accessible. Exiting with RESULT_FAILURE");
            return new CommandStatus.ERROR<>();
        } else if (!isAddressBookSupported(account)) {
            return new CommandStatus.ERROR<>();
        }
        return new CommandStatus.OK<>();
    }

    /**
     * Returns true without syncing when the account lacks ADDRESS_BOOK; otherwise returns what
     * execute yields, with false set as the task's default.
     */
    private boolean isAddressBookSupported(Account account) {
        final CommonDataManager dataManager = CommonDataManager.from(context);
        if (dataManager.isFeatureSupported(account.name, MailFeature.ADDRESS_BOOK)) {
            return new SafeTask<Boolean, Context>(context) {
                @Override
                protected Boolean runInBackground(Context safe) {
                    syncAccounts(BaseSettingsActivity.isContactsSyncEnabled(safe));
                    log.e("Exiting contacts sync with RESULT_SUCCESS");
                    return true;
                }
            }.withDefault(false).execute();
        }
        return true;
    }

    /**
     * Covers all "com.my.mail" accounts, not only the params account. Disabling resets the marker
     * to 0, so a later enable takes the first-sync branch in mergeContacts again.
     */
    private void syncAccounts(boolean isSyncEnableGlobal) {
        for (Account account : Authenticator.getAccountManagerWrapper(context.getApplicationContext()).getAccountsByType("com.my.mail")) {
            if (isSyncEnableGlobal) {
                mergeContacts(account, loadContacts(account.name));
            } else {
                ContactsStorage.removeContacts(context, account);
                ContactsStorage.removeAccount(context, account);
                setSyncMarker(account, 0);
            }
        }
    }

    private void mergeContacts(Account localAccount, List<Contact> contacts) {
        log.d("mergeContacts()");

        // Provider sync is switched on only while the marker is 0, i.e. before the first merge;
        // after the save the marker becomes 1 and this step is skipped.
        if (getSyncMarker(localAccount) == 0) {
            ContactsStorage.setSyncEnabled(context, localAccount, true);
        }
        ContactsStorage.saveContacts(context, localAccount.name, buildSyncRecords(localAccount.name, contacts), 0);
        setSyncMarker(localAccount, 1);
    }

    private List<ContactRecord> buildSyncRecords(String accountName, List<Contact> contacts){
        final List<ContactRecord> contactRecords = new ArrayList<ContactRecord>();
        for (Contact contact: contacts){
            // For account "a" and email "b", "ab".hashCode() is 97*31+98 = 3105. The same pair
            // always gives the same id. The int is widened to long, so the id can be negative, and
            // a null email is joined as "null".
            final long cachedId = (accountName + contact.getEmail()).hashCode();
            final String uri = AvatarUrlCreator.createUrl(context, contact.getEmail(), contact.getName(), AvatarUrlCreator.AvatarSize.IMAGE_SIZE_90x90.getSize());
            final List<ContactRecord.PhoneRecord> phoneRecords = new ArrayList<ContactRecord.PhoneRecord>();
            for (Phone phone : contact.getPhones()){
                final ContactRecord.PhoneRecord phoneRecord = new ContactRecord.PhoneRecord(phone.getPhoneNumber(), phone.getType());
                phoneRecords.add(phoneRecord);
            }
            final ContactRecord contactRecord = ContactRecord.create(null, contact.getName(), contact.getLastName(), contact.getNick(),
                    contact.getEmail(), uri, cachedId, phoneRecords);
            contactRecords.add(contactRecord);
        }
        return contactRecords;
    }

    /**
     * Reads only rows whose account column equals accountName. A null cursor gives an empty list.
     * On an empty cursor moveToFirst leaves it after the last row, so the loop never runs.
     */
    private List<Contact> loadContacts(String accountName) {
        final String[] columns = {"_id","email","name", "lastname", "display_name", "priority", "account"};
        final Cursor result = context.getContentResolver().query(Contact.CONTENT_URI, columns,
                "account = ?", new String[]{accountName}, null);

        List<Contact> contacts = new ArrayList<Contact>();

        if (result != null) {
            result.moveToFirst();

            while (!result.isAfterLast()) {
                contacts.add(contactFromCursor(result));

                result.moveToNext();
            }
            result.close();
        }
        return contacts;
    }


    /**
     * Every column read here must be in the query projection, since getColumnIndex returns -1 for
     * an absent one; "_id" is projected but not read.
     */
    private static Contact contactFromCursor (Cursor cursor) {
        String email = cursor.getString(cursor.getColumnIndex("email"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String lastName = cursor.getString(cursor.getColumnIndex("lastname"));
        String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
        int priority = cursor.getInt(cursor.getColumnIndex("priority"));
        String account = cursor.getString(cursor.getColumnIndex("account"));

        return new Contact(email, name, lastName, displayName, priority, account);
    }

    /**
     * A missing or empty value reads as 0. Any other value must parse as a long, or parseLong
     * throws NumberFormatException; this class writes only 0 and 1.
     */
    private long getSyncMarker(Account account) {
        final String markerString =
                Authenticator.getAccountManagerWrapper(context).getUserData(account, "ru.pelraro.android.sync.marker");
        return !TextUtils.isEmpty(markerString) ? Long.parseLong(markerString) : 0;
    }

    private void setSyncMarker(Account account, long marker) {
        Authenticator.getAccountManagerWrapper(context).setUserData(account, "ru.pelraro.android.sync.marker", Long.toString(marker));
    }

}

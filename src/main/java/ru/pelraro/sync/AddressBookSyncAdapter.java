/*
 * Downloads an account's address book from the server during an Android sync pass and stores it
 * locally. The pass runs only for accounts whose data manager reports the ADDRESS_BOOK feature.
 * syncContacts builds a mailbox context from the account's stored "type", returns early for
 * unauthorized logins, then runs the server command group through a request arbiter and blocks on
 * it. Only an OK status that carries a non-null contact list leads to the three follow-up steps:
 * saving the contacts, refetching the address book to update contact shortcuts, and requesting an
 * urgent contacts-provider sync.
 */
package ru.pelraro.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.fragments.mailbox.AddressBookFragment;
import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.AccountCommandGroup;
import ru.pelraro.mailbox.cmd.FetchAddressBookCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatusHelper;
import ru.pelraro.mailbox.cmd.server.ServerAddressBookCommand;
import ru.pelraro.mailbox.cmd.server.ServerCommandEmailParams;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.Permission;
import ru.pelraro.mailbox.content.contact.Contact;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.ShortcutHelper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SyncAdapter")
public class AddressBookSyncAdapter extends AbstractThreadedSyncAdapter {


	private static final Log log = Log.getLog(AddressBookSyncAdapter.class);

	private final Context context;
	/**
	 * Account manager wrapper used to read the account's "type" user data and to check whether the
	 * login is authorized.
	 */
	private final AccountManagerWrapper  authenticator;

	public AddressBookSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		this.context = context;
		authenticator = Authenticator.getAccountManagerWrapper(this.context);
	}

	/**
	 * The whole download runs synchronously on the sync thread; an account without ADDRESS_BOOK
	 * support returns at once and nothing is written to syncResult.
	 */
	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
		log.d("onPerformSync: account" + "=" + account.name );
		if (CommonDataManager.from(context).isFeatureSupported(account.name, MailFeature.ADDRESS_BOOK)) {
			syncContacts(account);
		}
	}

	private void syncContacts(Account account) {
		MailboxProfile profile = new MailboxProfile(account.name, null);
		final String type = authenticator.getUserData(account, "type");
		// An empty or missing "type" falls back to the default type; any other stored string must
		// match a constant name exactly, because Enum.valueOf throws IllegalArgumentException
		// otherwise.
		profile.setType(TextUtils.isEmpty(type) ? Authenticator.Type.getDefaultType() : Authenticator.Type.valueOf(type));
		MailboxContext mailboxContext = new BaseMailboxContext(profile);
		// Returns before any network request is made when the login counts as unauthorized.
		if (MailboxProfile.isUnauthorized(mailboxContext.getProfile().getLogin(), authenticator)) {
			return;
		}
		RequestArbiter arbiter = RequestArbiter.fromContext(getContext());
		try {
			ServerAddressBookCommand serverEmailsPart = new ServerAddressBookCommand(context, new ServerCommandEmailParams(mailboxContext));
			AccountCommandGroup accountGroup = new AccountCommandGroup(getContext(), mailboxContext, ServerAddressBookCommand.class);
			accountGroup.addCommand(serverEmailsPart);
			Object result = accountGroup.execute(arbiter).get();
			// Saving requires all three checks to pass. An OK status with null data, or data with
			// a null contact list, leaves local contacts and shortcuts untouched.
			if (CommandStatusHelper.statusOK(result)) {
				CommandStatus status = (CommandStatus) result;
				if (status.getData() != null) {
					ServerAddressBookCommand.Result data = (ServerAddressBookCommand.Result) status.getData();
					if (data.getContacts() != null) {
						saveAddressBook(data.getContacts(), account);
						// Runs after the save. If it throws InterruptedException or
						// ExecutionException, control goes to the catch blocks below and
						// requestContactsSync is skipped.
						fetchAddressBook(arbiter);
						requestContactsSync();
					}
				}
			}
		} catch (InterruptedException ignore) {
		} catch (ExecutionException e) {
			// A failed command surfaces from onPerformSync as an unchecked exception wrapping the
			// original cause.
			throw new RuntimeException(e);
		}
	}

	private void requestContactsSync() {
		if (Permission.READ_CONTACTS.isGranted(getContext()) && Permission.WRITE_CONTACTS.isGranted(getContext())) {
			CommonDataManager.from(getContext()).requestUrgentSync(ContactsContract.AUTHORITY);
		}
	}

	private void fetchAddressBook(RequestArbiter arbiter) throws InterruptedException, ExecutionException {
		// Built with params (3, true); get() blocks until the command returns its contact list,
		// which then goes to ShortcutHelper.
		FetchAddressBookCommand fetchAddressBookCmd = new FetchAddressBookCommand(context, new FetchAddressBookCommand.Params(3, true));
		List<Contact> addressBook = fetchAddressBookCmd.execute(arbiter).get();
		new ShortcutHelper(context).updateContactShortcuts(addressBook);
	}

	/**
	 * Merges the downloaded contacts into local storage under the account name, then maps the list
	 * size to a category using a mapper built with "50". The event is logged only when that mapper
	 * does not report the value as ignored and the context is not an AnalyticsExempt.
	 */
	@Analytics
	private void saveAddressBook(List<Contact> contacts, Account account) {
		log.d("loadAddressBook mLoadedContactsList.size =" + contacts.size());
		new MergeContacsLocal(context, account.name, contacts).saveContacts();

		Map<String, String> contactsSize = new LinkedHashMap<>();
		AddressBookFragment.SizeCategoryMapper sizeCategoryMapper = new AddressBookFragment.SizeCategoryMapper("50");
		contactsSize.put("size", String.valueOf(sizeCategoryMapper.getCategory(contacts.size())));
		final boolean ignoreAnalytics = sizeCategoryMapper.isIgnored();
		if (!(getContext() instanceof AnalyticsExempt) && !ignoreAnalytics) {
			AnalyticsTracker.from(getContext()).logEvent("Addr_Book_Local_State", contactsSize);
		}
	}
}

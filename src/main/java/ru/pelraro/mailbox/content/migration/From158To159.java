/*
 * Copies per-account IMAP provider settings from four database tables into account user data, then
 * drops those tables. The migration walks the accounts that the account manager wrapper lists for
 * one account type, and looks up the domain taken from each account name as an exact pattern in
 * imap_domains_match_info. When a row matches, getProviderInfo gathers the domain patterns, the
 * recognised folder names and the IMAP and SMTP server entries that share that row's
 * service_info_id into one JSON object. That object is stored as a string under key_provider_info.
 * All reads must finish before the DROP statements run, so the account pass comes first.
 */
package ru.pelraro.mailbox.content.migration;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.AccountUtils;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.content.ImapDomainMatchInfo;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From158To159")
public class From158To159 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From158To159.class);

    /**
     * Fixed folder ids compared with folder_id in imap_folders_names by getFolderType; rows with
     * any other id are not carried over.
     */
    private static final long FOLDER_ID_TRASH = 500002;
    private static final long FOLDER_ID_SENT = 500000;
    private static final long FOLDER_ID_DRAFTS = 500001;
    private static final long FOLDER_ID_SPAM = 950;
    private static final long FOLDER_ID_ARCHIVE = 500009;

    public From158To159(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {

        // Must run before the drops below, because every lookup it makes reads from the tables
        // they remove.
        updateAccountsToAccountManager(db, getContext());

        // All four tables must exist at this point, since a plain DROP TABLE without IF EXISTS
        // throws when the table is missing and aborts the migration.
        db.execSQL("DROP TABLE `imap_provider_info`");
        db.execSQL("DROP TABLE `imap_server_info`");
        db.execSQL("DROP TABLE `imap_folders_names`");
        db.execSQL("DROP TABLE `imap_domains_match_info`");
    }

    private void updateAccountsToAccountManager(SQLiteDatabase db, Context context) {
        AccountManagerWrapper manager = Authenticator.getAccountManagerWrapper(context.getApplicationContext());
        // Only accounts registered under this account type string are migrated; accounts of other
        // types keep no provider data.
        Account[] accounts = AccountUtils.toAccountArray(manager.getAccountsData("com.my.mail"));
        for (Account account : accounts) {
            updateAccountToAccountManager(db, manager, account);
        }
    }

    /**
     * Writes provider data for one account, or nothing when no pattern equals the account's domain
     * or the id column is absent.
     */
    private void updateAccountToAccountManager(SQLiteDatabase db, AccountManagerWrapper accountManager, Account account) {
        String domain = ImapDomainMatchInfo.getDomainFromLogin(account.name);

        Cursor cursor = null;
        try {
            // The match is exact string equality against pattern, not a LIKE or wildcard match,
            // and only the first returned row is used when several rows share the pattern.
            cursor = db.rawQuery("SELECT service_info_id FROM imap_domains_match_info WHERE pattern = ?", new String[]{domain});
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex("service_info_id");
                // getColumnIndex returns -1 for an unknown column, so a schema without
                // service_info_id silently skips the account.
                if (idIndex >= 0) {
                    accountManager.setUserData(account, "key_provider_info", getProviderInfo(db, String.valueOf(cursor.getLong(idIndex))).toString());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Each of the three keys is added only when its part is non-empty, so a provider with no data
     * yields "{}". If a JSONException occurs, it is logged and the partly filled object built so
     * far is still returned and stored by the caller.
     */
    private JSONObject getProviderInfo(SQLiteDatabase db, String serviceInfoId) {
        JSONObject object = new JSONObject();
        try {
            JSONArray domainsJSONArray = domainsCursorMapping(db, serviceInfoId);
            if (domainsJSONArray.length() > 0) {
                object.put("domain-match", domainsJSONArray);
            }

            JSONObject foldersJSONObject = foldersCursorMapping(db, serviceInfoId);
            if (foldersJSONObject.length() > 0) {
                object.put("mailboxes", foldersJSONObject);
            }

            JSONObject serversJSONObject = serversCursorMapping(db, serviceInfoId);
            if (serversJSONObject.length() > 0) {
                object.put("servers", serversJSONObject);
            }
        } catch (JSONException e) {
            LOG.e("Cannot parse when mapping provider info", e);
        }
        return object;
    }

    /**
     * Returns every pattern row for the id, including the one that matched the account, in query
     * order; the array is empty when there are none.
     */
    private JSONArray domainsCursorMapping(SQLiteDatabase db, String id) {
        Cursor cursor = null;
        try {
            List<String> domains = new ArrayList<>();
            cursor = db.query("imap_domains_match_info", new String[]{"pattern"}, "service_info_id = ?", new String[]{id}, null, null, null);

            while (cursor.moveToNext()) {
                // Index 0 is safe because the projection above asks for the pattern column alone.
                domains.add(cursor.getString(0));
            }
            return new JSONArray(domains);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // mailboxes : { folder type : folder name in service }*
    private JSONObject foldersCursorMapping(SQLiteDatabase db, String providerInfoId) throws JSONException {
        Cursor cursor = null;
        try {
            JSONObject foldersObject = new JSONObject();
            // A null projection returns all columns, so the needed columns are located by name per
            // row below.
            cursor = db.query("imap_folders_names", null, "service_info_id = ?", new String[]{providerInfoId}, null, null, null);

            while (cursor.moveToNext()) {
                int folderIdIndex = cursor.getColumnIndex("folder_id");
                int folderNameIndex = cursor.getColumnIndex("folder_name_in_service");
                if (folderIdIndex >= 0 && folderNameIndex >= 0) {
                    // Unknown ids give null and the row is skipped. For example, folder_id 500002
                    // becomes the key "trash". A later row with the same type replaces an earlier
                    // one, because JSONObject.put overwrites.
                    String folderType = getFolderType(cursor.getLong(folderIdIndex));
                    if (folderType != null) {
                        foldersObject.put(folderType, cursor.getString(folderNameIndex));
                    }
                }
            }

            return foldersObject;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Maps the five fixed ids to folder type keys, for example 950 to "spam" and 500009 to
     * "allmail"; any other id returns null.
     */
    @Nullable
    private String getFolderType(long folderUId) {
        if (folderUId == FOLDER_ID_ARCHIVE) {
            return "allmail";
        } else if (folderUId == FOLDER_ID_TRASH) {
            return "trash";
        } else if (folderUId == FOLDER_ID_SENT) {
            return "sentmail";
        } else if (folderUId == FOLDER_ID_DRAFTS) {
            return "drafts";
        } else if (folderUId == FOLDER_ID_SPAM) {
            return "spam";
        }

        return null;
    }


    // imap : [ { hostname, port, ... }* ] , smtp : [ { hostname, port, ... }* ]
    private JSONObject serversCursorMapping(SQLiteDatabase db, String providerInfoId) throws JSONException {
        Cursor cursor = null;
        try {
            JSONObject serversJSONObject = new JSONObject();
            cursor = db.query("imap_server_info", null, "service_info_id = ?", new String[]{providerInfoId}, null, null, null);

            // Rows are split into two lists by protocol, keeping their cursor order within each
            // list.
            List<JSONObject> imapServers = new ArrayList<>();
            List<JSONObject> smtpServers = new ArrayList<>();

            while (cursor.moveToNext()) {
                JSONObject serverInfoJSONObject = new JSONObject();

                // Each field is optional: a column missing from the schema simply leaves that key
                // out of the server entry.
                int hostUrlIndex = cursor.getColumnIndex("host_name");
                if (hostUrlIndex >= 0) {
                    serverInfoJSONObject.put("hostname", cursor.getString(hostUrlIndex));
                }

                int portIndex = cursor.getColumnIndex("port");
                if (portIndex >= 0) {
                    serverInfoJSONObject.put("port", cursor.getInt(portIndex));
                }

                int sslIndex = cursor.getColumnIndex("using_ssl");
                if (sslIndex >= 0) {
                    // Integer flags become booleans, with any value above zero treated as true, so
                    // 1 gives true and 0 gives false.
                    serverInfoJSONObject.put("ssl", cursor.getInt(sslIndex) > 0);
                }

                int startTlsIndex = cursor.getColumnIndex("using_starttls");
                if (startTlsIndex >= 0) {
                    serverInfoJSONObject.put("starttls", cursor.getInt(startTlsIndex) > 0);
                }

                int authIndex = cursor.getColumnIndex("auth_mechanism");
                if (authIndex >= 0) {
                    String authMechanism = cursor.getString(authIndex);
                    // Null or empty mechanisms are left out rather than stored as an empty string.
                    if (!TextUtils.isEmpty(authMechanism)) {
                        serverInfoJSONObject.put("auth-mechanism", authMechanism);
                    }
                }

                int protocolIndex = cursor.getColumnIndex("protocol");
                // A row is kept only when at least one field was written and its protocol is
                // exactly "imap" or "smtp"; entries with no fields, or with any other protocol
                // value, are dropped.
                if (protocolIndex >= 0 && serverInfoJSONObject.length() > 0) {
                    String protocol = cursor.getString(protocolIndex);
                    if (protocol.equals("imap")) {
                        imapServers.add(serverInfoJSONObject);
                    } else if (protocol.equals("smtp")) {
                        smtpServers.add(serverInfoJSONObject);
                    }
                }

            }

            // Keys appear only for non-empty lists, so a provider with no usable server rows
            // returns an empty object, and the caller then omits "servers".
            if (imapServers.size() > 0) {
                JSONArray imapJsonArray = new JSONArray(imapServers);
                serversJSONObject.put("imap", imapJsonArray);
            }

            if (smtpServers.size() > 0) {
                JSONArray smtpJsonArray = new JSONArray(smtpServers);
                serversJSONObject.put("smtp", smtpJsonArray);
            }

            return serversJSONObject;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}

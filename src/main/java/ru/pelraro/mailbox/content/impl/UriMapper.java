/*
 * Builds folder content URIs and maps any mailbox content URI to a cursor MIME type by reading its
 * path segments. A URI whose authority is not the provider's, or whose path is empty, is refused
 * with IllegalArgumentException. The type is one of two fixed prefixes followed by a type name
 * taken from the path.
 */
package ru.pelraro.mailbox.content.impl;

import android.net.Uri;

import java.util.List;

import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailContentProvider;

/**
 * Maps the content URIs of the mailbox to the content types observers listen to:
 * <pre>
 * account                      -> dir accounts
 * account/&lt;login&gt;              -> item accounts
 * account/&lt;login&gt;/&lt;type&gt;       -> dir &lt;type&gt;
 * account/&lt;login&gt;/&lt;type&gt;/...   -> item &lt;type&gt;
 * &lt;type&gt;                       -> dir &lt;type&gt;
 * &lt;type&gt;/...                   -> item &lt;type&gt;
 * </pre>
 */
public class UriMapper {

    /**
     * Both prefixes end with a dot, so the type name is appended directly, for example DIR_PREFIX
     * + "accounts".
     */
    private static final String DIR_PREFIX = "vnd.android.cursor.dir/vnd." + MailContentProvider.AUTHORITY + ".";
    private static final String ITEM_PREFIX = "vnd.android.cursor.item/vnd." + MailContentProvider.AUTHORITY + ".";
    private static final String ACCOUNT_SEGMENT = "account";
    private static final String ACCOUNTS_TYPE = "accounts";

    /**
     * The folders of every account.
     */
    public static Uri getFolderContentUri() {
        // Built from the scheme and authority alone, so the path is only the folder path with no
        // login in it.
        return new Uri.Builder().scheme("content").authority(MailContentProvider.AUTHORITY)
                .appendPath(MailBoxFolder.CONTENT_URI_PATH).build();
    }

    public static Uri getFolderContentUri(String login) {
        // Appends the login and then the folder path to MailBoxFolder.CONTENT_URI.
        return MailBoxFolder.CONTENT_URI.buildUpon().appendPath(login)
                .appendPath(MailBoxFolder.CONTENT_URI_PATH).build();
    }

    public String getContentType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Checking for an empty path here keeps segments.get(0) below from failing on a bare
        // authority URI.
        if (!MailContentProvider.AUTHORITY.equals(uri.getAuthority()) || segments.isEmpty()) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        if (ACCOUNT_SEGMENT.equals(segments.get(0))) {
            switch (segments.size()) {
                case 1:
                    return DIR_PREFIX + ACCOUNTS_TYPE;
                case 2:
                    return ITEM_PREFIX + ACCOUNTS_TYPE;
                case 3:
                    // Three segments, such as account/x/folders, give a dir type named by the
                    // third segment.
                    return DIR_PREFIX + segments.get(2);
                default:
                    // Four or more segments, such as account/x/folders/5, still take the type name
                    // from the third segment and give an item type.
                    return ITEM_PREFIX + segments.get(2);
            }
        }
        // For example, folders gives a dir type and folders/5 gives an item type, both named
        // folders.
        return (segments.size() == 1 ? DIR_PREFIX : ITEM_PREFIX) + segments.get(0);
    }
}

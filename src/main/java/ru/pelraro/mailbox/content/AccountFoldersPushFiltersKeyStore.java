/*
 * Derives per-account preference key names by appending the login to a fixed prefix.
 */
package ru.pelraro.mailbox.content;

/**
 * The preference keys under which one account keeps the folders whose new mail is not pushed.
 */
public class AccountFoldersPushFiltersKeyStore {

    private static final String UNCHECKED_SET_PREFIX = "push_filtration_folder_set_";
    private static final String RESERVED_SUFFIX = "_reserved";

    private final String mLogin;

    public AccountFoldersPushFiltersKeyStore(String login) {
        mLogin = login;
    }

    public String getUncheckedDataSetKey() {
        // For example, login "box" gives "push_filtration_folder_set_box", and the reserved key is
        // that same name followed by "_reserved".
        return UNCHECKED_SET_PREFIX + mLogin;
    }

    /**
     * The copy kept while the user edits the set, so the edit can be dropped.
     */
    public String getReservedUncheckedDataSetKey() {
        return getUncheckedDataSetKey() + RESERVED_SUFFIX;
    }
}

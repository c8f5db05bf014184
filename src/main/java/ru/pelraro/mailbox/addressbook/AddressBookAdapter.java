package ru.pelraro.mailbox.addressbook;

import android.widget.Filterable;
import android.widget.ListAdapter;

/**
 * Suggests addresses from the address book while a recipient is typed.
 */
public interface AddressBookAdapter extends ListAdapter, Filterable {

    /**
     * The account whose address book is searched.
     */
    void setLogin(String login);

    /**
     * Filters the suggestions by the given text now.
     */
    void setFilterValue(String value);
}

/*
 * Declares the callback through which a contact list created inside a mail activity reports the
 * picked contact to its host.
 */
package ru.pelraro.ui;

import ru.pelraro.mailbox.content.contact.Contact;

/**
 * Host of a contact list created inside a mail activity: hears which contact was picked.
 */
public interface OnMailActivityCreate {

    void onContactPicked(Contact contact);
}

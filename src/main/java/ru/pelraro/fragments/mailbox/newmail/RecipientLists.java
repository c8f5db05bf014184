/*
 * Groups the To, Cc and Bcc address lists into one value. The lists are stored and returned as the
 * same references that were passed in, not copies.
 */
package ru.pelraro.fragments.mailbox.newmail;

import java.util.List;

import ru.pelraro.utils.address.AddressEntry;

public class RecipientLists {

    private final List<AddressEntry> to;
    private final List<AddressEntry> cc;
    private final List<AddressEntry> bcc;

    public RecipientLists(List<AddressEntry> to, List<AddressEntry> cc, List<AddressEntry> bcc) {
        this.to = to;
        this.cc = cc;
        this.bcc = bcc;
    }

    public List<AddressEntry> getTo() {
        return to;
    }

    public List<AddressEntry> getCc() {
        return cc;
    }

    public List<AddressEntry> getBcc() {
        return bcc;
    }
}

/*
 * Wraps a serializable State and derives the attachment lists from it on each call. Each call
 * builds fresh lists, so callers may change them without touching the state. getAttachments is the
 * base: getAttachEntries adds the inline entries to it, and getAttachmentNames maps that full list
 * to names. The State holds copies of the lists it was built with.
 */
package ru.pelraro.fragments.adapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.MailAttacheEntry;

/**
 * The attachments of a mail being written: those it started with (minus the removed ones), those
 * already on the server, the inline ones and the added ones, plus its money transfers.
 */
public class AttachmentsEditor {

    private final State state;

    public AttachmentsEditor(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    /**
     * The attachments shown with the mail: those it started with and kept, those on the server
     * and the added ones (inline images are not among them).
     */
    public ArrayList<MailAttacheEntry> getAttachments() {
        // The order is kept: initial, then server, then added. Example: initial [a, b, c] with
        // removed indexes [1], server [s] and added [n] gives [a, c, s, n]. An index past the end
        // of the initial list has no effect.
        ArrayList<MailAttacheEntry> entries = new ArrayList<>();
        List<MailAttacheEntry> initial = state.getInitialAttacheEntries();
        for (int i = 0; i < initial.size(); i++) {
            // contains(i) boxes i to an Integer, so removed indexes are matched by value; the
            // check is a linear scan per entry.
            if (!state.getRemovedAttachedFileIndexes().contains(i)) {
                entries.add(initial.get(i));
            }
        }
        entries.addAll(state.getAttachmentDescriptionsExistingOnServer());
        entries.addAll(state.getAddedAttachments());
        return entries;
    }

    public boolean hasAttachments() {
        // Builds the whole list just to test it. It is empty when every initial entry is removed
        // and nothing else is present.
        return !getAttachments().isEmpty();
    }

    /**
     * Every attachment the mail carries now, inline ones included.
     */
    public List<MailAttacheEntry> getAttachEntries() {
        // getAttachments returns a new list each time, so appending the inline entries does not
        // change the state.
        List<MailAttacheEntry> entries = getAttachments();
        entries.addAll(state.getInlineAttachments());
        return entries;
    }

    /**
     * The file names of everything the mail goes out with.
     */
    public List<String> getAttachmentNames() {
        List<String> names = new ArrayList<>();
        for (MailAttacheEntry entry : getAttachEntries()) {
            // Names follow the order of getAttachEntries, with inline entries last.
            names.add(entry.getFullName());
        }
        return names;
    }

    /**
     * What the editor saves and is restored from.
     */
    public static class State implements Serializable {
        private static final long serialVersionUID = -3512040211357958046L;

        private final ArrayList<MailAttacheEntry> initialAttacheEntries;
        /**
         * Indexes into initialAttacheEntries, not into any derived list.
         */
        private final ArrayList<Integer> removedAttachedFileIndexes;
        private final ArrayList<MailAttacheEntry> addedAttachments;
        private final ArrayList<MailAttacheEntry> removedAttachments;
        private final ArrayList<MailAttacheEntry> attachmentDescriptionsExistingOnServer;
        private final ArrayList<MailAttacheEntry> inlineAttachments;
        private final ArrayList<AttachMoney> attachMoneys;

        public State(List<MailAttacheEntry> initialAttacheEntries, List<Integer> removedAttachedFileIndexes,
                     List<MailAttacheEntry> addedAttachments, List<MailAttacheEntry> removedAttachments,
                     List<MailAttacheEntry> attachmentDescriptionsExistingOnServer, List<MailAttacheEntry> inlineAttachments,
                     Collection<AttachMoney> attachMoneys) {
            this.initialAttacheEntries = new ArrayList<>(initialAttacheEntries);
            this.removedAttachedFileIndexes = new ArrayList<>(removedAttachedFileIndexes);
            this.addedAttachments = new ArrayList<>(addedAttachments);
            this.removedAttachments = new ArrayList<>(removedAttachments);
            this.attachmentDescriptionsExistingOnServer = new ArrayList<>(attachmentDescriptionsExistingOnServer);
            this.inlineAttachments = new ArrayList<>(inlineAttachments);
            this.attachMoneys = new ArrayList<>(attachMoneys);
        }

        public List<MailAttacheEntry> getInitialAttacheEntries() {
            return initialAttacheEntries;
        }

        public List<Integer> getRemovedAttachedFileIndexes() {
            return removedAttachedFileIndexes;
        }

        public List<MailAttacheEntry> getAddedAttachments() {
            return addedAttachments;
        }

        public List<MailAttacheEntry> getRemovedAttachments() {
            return removedAttachments;
        }

        public List<MailAttacheEntry> getAttachmentDescriptionsExistingOnServer() {
            return attachmentDescriptionsExistingOnServer;
        }

        public List<MailAttacheEntry> getInlineAttachments() {
            return inlineAttachments;
        }

        public Collection<AttachMoney> getAttachMoneys() {
            return attachMoneys;
        }
    }
}

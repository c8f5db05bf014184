/*
 * Stands in for the mail server that can't be had: the accounts, folders, messages, filters,
 * settings and address books it keeps, in memory. MailServerStub serves them over HTTP.
 */
package ru.pelraro.stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The server's state. Every method is synchronized on the store, so the HTTP threads see one
 * consistent mailbox.
 */
public class MailStore {

    public static final long INBOX = 0;
    public static final long SPAM = 950;
    public static final long SENT = 500000;
    public static final long DRAFTS = 500001;
    public static final long TRASH = 500002;
    public static final long ARCHIVE = 500009;
    public static final long SOCIALS = 500011;
    public static final long DISCOUNTS = 500012;
    public static final long MAILINGS = 500013;

    private final Map<String, Account> mAccounts = new LinkedHashMap<>();
    private final Map<String, Account> mSessions = new LinkedHashMap<>();
    private final Map<String, PhoneCode> mPhoneCodes = new LinkedHashMap<>();
    private final Map<String, Account> mPhoneChecks = new LinkedHashMap<>();
    private final AtomicLong mIds = new AtomicLong(1000);
    private volatile NewMailListener mNewMailListener;

    public static class Folder {
        public final long id;
        public String name;
        public final long parent;
        public final boolean system;
        /** The folder's password; null: the folder is open. */
        public String password;
        /** The sessions that gave the right password. */
        public final Set<String> unlockedBy = new HashSet<>();

        Folder(long id, String name, long parent, boolean system) {
            this.id = id;
            this.name = name;
            this.parent = parent;
            this.system = system;
        }
    }

    public static class Part {
        public final String id;
        public final String name;
        public final String contentType;
        public final byte[] data;
        public final String cid;

        public Part(String id, String name, String contentType, byte[] data, String cid) {
            this.id = id;
            this.name = name;
            this.contentType = contentType;
            this.data = data;
            this.cid = cid;
        }
    }

    public static class Message {
        public final String id;
        public long folder;
        public String fromName;
        public String fromEmail;
        public List<String> to = new ArrayList<>();
        public List<String> cc = new ArrayList<>();
        public String subject;
        public String bodyHtml;
        public String bodyPlain;
        public long date;
        public boolean unread = true;
        public boolean flagged;
        public boolean replied;
        public boolean forwarded;
        public boolean unsubscribed;
        public int priority = 3;
        public String threadId;
        public final List<Part> parts = new ArrayList<>();
        /**
         * The message's linked attachments ("attaches_new"), each a JSON object, e.g. a money transfer.
         */
        public final List<String> linked = new ArrayList<>();

        Message(String id) {
            this.id = id;
        }

        public String snippet() {
            String text = bodyPlain != null ? bodyPlain : bodyHtml != null ? bodyHtml.replaceAll("<[^>]*>", "") : "";
            text = text.replaceAll("\\s+", " ").trim();
            return text.length() > 200 ? text.substring(0, 200) : text;
        }
    }

    public static class Filter {
        public final String id;
        public List<String> froms;
        public long folder;
        public boolean markRead;
        public boolean enabled = true;

        Filter(String id) {
            this.id = id;
        }
    }

    /**
     * A confirmation code sent to a phone: for the account's number or for the one that replaces it.
     */
    public static class PhoneCode {
        public final Account account;
        public final String phone;
        public final String code;
        public final boolean newPhone;

        PhoneCode(Account account, String phone, String code, boolean newPhone) {
            this.account = account;
            this.phone = phone;
            this.code = code;
            this.newPhone = newPhone;
        }
    }

    public static class Contact {
        public final String email;
        public final String name;

        public Contact(String email, String name) {
            this.email = email;
            this.name = name;
        }
    }

    public static class Account {
        public final String email;
        public String password;
        public String name;
        public final Map<Long, Folder> folders = new LinkedHashMap<>();
        public final Map<String, Message> messages = new LinkedHashMap<>();
        public final Map<String, Filter> filters = new LinkedHashMap<>();
        public final Map<String, Part> uploads = new LinkedHashMap<>();
        public final List<Contact> contacts = new ArrayList<>();
        public final Set<String> unsubscribed = new HashSet<>();
        public boolean threadsEnabled = true;
        public boolean mailCheckDisabled;
        /** The push tokens the account's new mail is pushed to. */
        public final Set<String> pushTokens = new HashSet<>();
        /** The folders whose new mail the owner does not want pushed (left out of the push filters). */
        public final Set<Long> pushOff = new HashSet<>();
        public String phone;

        Account(String email, String password) {
            this.email = email;
            this.password = password;
            addFolder(INBOX, "Inbox", true);
            addFolder(SENT, "Sent", true);
            addFolder(DRAFTS, "Drafts", true);
            addFolder(TRASH, "Trash", true);
            addFolder(SPAM, "Spam", true);
            addFolder(ARCHIVE, "Archive", true);
            addFolder(SOCIALS, "Social", true);
            addFolder(DISCOUNTS, "Discounts", true);
            addFolder(MAILINGS, "Mailings", true);
        }

        private void addFolder(long id, String name, boolean system) {
            folders.put(id, new Folder(id, name, -1, system));
        }

        public List<Message> inFolder(long folderId) {
            List<Message> result = new ArrayList<>();
            for (Message message : messages.values()) {
                if (message.folder == folderId) {
                    result.add(message);
                }
            }
            sortNewestFirst(result);
            return result;
        }
    }

    static void sortNewestFirst(List<Message> messages) {
        Collections.sort(messages, (a, b) -> a.date != b.date ? Long.compare(b.date, a.date) : b.id.compareTo(a.id));
    }

    public synchronized Account addAccount(String email, String password) {
        Account account = new Account(email.toLowerCase(Locale.ENGLISH), password);
        mAccounts.put(account.email, account);
        return account;
    }

    public synchronized Account getAccount(String email) {
        return email == null ? null : mAccounts.get(email.toLowerCase(Locale.ENGLISH));
    }

    /**
     * A new session for the account, or null when the password is wrong.
     */
    public synchronized String login(String email, String password) {
        Account account = getAccount(email);
        if (account == null || !account.password.equals(password)) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        mSessions.put(token, account);
        return token;
    }

    public synchronized Account bySession(String token) {
        return token == null ? null : mSessions.get(token);
    }

    /**
     * The push token goes to the accounts of the sessions given, and to no other.
     */
    public synchronized void setPushAccounts(String pushToken, List<String> sessions) {
        for (Account account : mAccounts.values()) {
            account.pushTokens.remove(pushToken);
        }
        for (String session : sessions) {
            Account account = bySession(session);
            if (account != null) {
                account.pushTokens.add(pushToken);
            }
        }
    }

    public synchronized void logout(String token) {
        mSessions.remove(token);
    }

    public String nextId() {
        return String.valueOf(mIds.incrementAndGet());
    }

    public synchronized Message findMessage(Account account, String id) {
        return account.messages.get(id);
    }

    public synchronized Part findPart(String partId) {
        for (Account account : mAccounts.values()) {
            for (Message message : account.messages.values()) {
                for (Part part : message.parts) {
                    if (part.id.equals(partId)) {
                        return part;
                    }
                }
            }
        }
        return null;
    }

    public synchronized String upload(Account account, String name, byte[] data) {
        String id = nextId();
        account.uploads.put(id, new Part(id, name, guessType(name), data, null));
        return id;
    }

    /**
     * Delivers a message from outside to an account's inbox, through the account's filters.
     */
    public synchronized Message deliver(String fromName, String fromEmail, String to, String subject, String bodyHtml) {
        Account account = getAccount(to);
        if (account == null) {
            return null;
        }
        Message message = new Message(nextId());
        message.fromName = fromName;
        message.fromEmail = fromEmail;
        message.to.add(to);
        message.subject = subject;
        message.bodyHtml = bodyHtml;
        message.date = System.currentTimeMillis() / 1000L;
        message.threadId = message.id;
        receive(account, message);
        return message;
    }

    private void receive(Account account, Message message) {
        if (account.unsubscribed.contains(message.fromEmail)) {
            return;
        }
        message.folder = INBOX;
        for (Filter filter : account.filters.values()) {
            if (filter.enabled && filter.froms.contains(message.fromEmail)) {
                message.folder = filter.folder;
                message.unread = !filter.markRead;
                break;
            }
        }
        account.messages.put(message.id, message);
        NewMailListener listener = mNewMailListener;
        if (listener != null) {
            listener.onNewMail(account, message);
        }
    }

    /**
     * Told of every mail that lands in an account from outside (the server pushes it).
     */
    public interface NewMailListener {
        void onNewMail(Account account, Message message);
    }

    public void setNewMailListener(NewMailListener listener) {
        mNewMailListener = listener;
    }

    /**
     * The first recipient of a message to send that is not an address (as a mail server refuses
     * it), or null; a draft keeps what was typed.
     */
    public static String invalidRecipient(Map<String, List<String>> form) {
        if ("save_draft".equals(first(form, "reason"))) {
            return null;
        }
        List<String> recipients = addresses(first(form, "to"));
        recipients.addAll(addresses(first(form, "cc")));
        recipients.addAll(addresses(first(form, "bcc")));
        for (String address : recipients) {
            if (!address.matches("[^@\\s]+@[^@\\s]+")) {
                return address;
            }
        }
        return null;
    }

    /**
     * Sends a message, or saves it as a draft: the sender keeps a copy in Sent (Drafts) and every
     * recipient that has an account here gets one in the inbox. Returns the sender's copy.
     */
    public synchronized Message send(Account sender, Map<String, List<String>> form) {
        String type = first(form, "type");
        boolean draft = "save_draft".equals(first(form, "reason"));
        boolean reply = type != null && type.startsWith("reply");
        Message copy = new Message(nextId());
        copy.fromName = sender.name;
        copy.fromEmail = sender.email;
        copy.to = addresses(first(form, "to"));
        copy.cc = addresses(first(form, "cc"));
        List<String> bcc = addresses(first(form, "bcc"));
        copy.subject = nonNull(first(form, "subject"));
        copy.bodyHtml = first(form, "body_html");
        copy.bodyPlain = first(form, "body_plain");
        copy.date = System.currentTimeMillis() / 1000L;
        copy.unread = false;
        copy.folder = draft ? DRAFTS : SENT;
        Message source = findMessage(sender, first(form, "source"));
        copy.threadId = source != null && reply ? source.threadId : copy.id;
        int n = 0;
        for (String fileId : values(form, "attaches")) {
            Part upload = sender.uploads.remove(fileId);
            if (upload != null) {
                copy.parts.add(new Part(copy.id + ";" + (++n), upload.name, upload.contentType, upload.data, null));
            }
        }
        for (String partId : values(form, "parts")) {
            Part part = findPart(partId);
            if (part != null) {
                copy.parts.add(new Part(copy.id + ";" + (++n), part.name, part.contentType, part.data, part.cid));
            }
        }
        sender.messages.put(copy.id, copy);
        // An edited draft, saved again or sent, replaces the draft it was made from.
        if ("draft".equals(type) && source != null && source.folder == DRAFTS) {
            sender.messages.remove(source.id);
        }
        if (draft) {
            return copy;
        }
        if (source != null) {
            source.replied |= reply;
            source.forwarded |= "forward".equals(type) || "redirect".equals(type);
        }
        List<String> recipients = new ArrayList<>(copy.to);
        recipients.addAll(copy.cc);
        recipients.addAll(bcc);
        for (String address : recipients) {
            Account recipient = getAccount(address);
            if (recipient == null) {
                continue;
            }
            Message received = new Message(nextId());
            received.fromName = copy.fromName;
            received.fromEmail = copy.fromEmail;
            received.to = copy.to;
            received.cc = copy.cc;
            received.subject = copy.subject;
            received.bodyHtml = copy.bodyHtml;
            received.bodyPlain = copy.bodyPlain;
            received.date = copy.date;
            received.threadId = received.id;
            int m = 0;
            for (Part part : copy.parts) {
                received.parts.add(new Part(received.id + ";" + (++m), part.name, part.contentType, part.data, part.cid));
            }
            receive(recipient, received);
        }
        return copy;
    }

    public synchronized Filter saveFilter(Account account, String id, List<String> froms, long folder, boolean markRead,
                                          List<String> applyTo) {
        Filter filter = id != null ? account.filters.get(id) : null;
        if (filter == null) {
            filter = new Filter(id != null ? id : nextId());
            account.filters.put(filter.id, filter);
        }
        filter.froms = froms;
        filter.folder = folder;
        filter.markRead = markRead;
        for (String folderId : applyTo) {
            for (Message message : account.inFolder(Long.parseLong(folderId))) {
                if (froms.contains(message.fromEmail)) {
                    message.folder = folder;
                    message.unread &= !markRead;
                }
            }
        }
        return filter;
    }

    /**
     * Creates a user folder, or renames or deletes one (its mail goes to the trash). Returns the
     * folder, or null when it is not a user folder of the account.
     */
    public synchronized Folder changeFolder(Account account, String action, Long folderId, String name) {
        if ("create".equals(action)) {
            Folder folder = new Folder(Long.parseLong(nextId()), name, -1, false);
            account.folders.put(folder.id, folder);
            return folder;
        }
        Folder folder = folderId != null ? account.folders.get(folderId) : null;
        if (folder == null || folder.system) {
            return null;
        }
        if ("rename".equals(action)) {
            folder.name = name;
        } else {
            for (Message message : account.inFolder(folder.id)) {
                message.folder = TRASH;
            }
            account.folders.remove(folder.id);
        }
        return folder;
    }

    /**
     * Sends (records) a code for a number and returns its token, or null when the number may not
     * get one: without a check token only the account's own number (or a first number), with one
     * any new number.
     */
    public synchronized String requestPhoneCode(Account account, String phone, String regTokenCheck) {
        boolean newPhone;
        if (regTokenCheck != null) {
            if (mPhoneChecks.get(regTokenCheck) != account) {
                return null;
            }
            newPhone = true;
        } else {
            newPhone = account.phone == null;
            if (!newPhone && !account.phone.equals(phone)) {
                return null;
            }
        }
        String code = String.format(Locale.ENGLISH, "%06d", (long) (Math.random() * 1000000));
        String token = UUID.randomUUID().toString();
        mPhoneCodes.put(token, new PhoneCode(account, phone, code, newPhone));
        return token;
    }

    public synchronized PhoneCode getPhoneCode(String regToken) {
        return mPhoneCodes.get(regToken);
    }

    /**
     * The check token for a right code (a new number becomes the account's), or null.
     */
    public synchronized String confirmPhoneCode(Account account, String regToken, String code) {
        PhoneCode pending = mPhoneCodes.get(regToken);
        if (pending == null || pending.account != account || !pending.code.equals(code)) {
            return null;
        }
        mPhoneCodes.remove(regToken);
        if (pending.newPhone) {
            account.phone = pending.phone;
        }
        String check = UUID.randomUUID().toString();
        mPhoneChecks.put(check, account);
        return check;
    }

    static String first(Map<String, List<String>> form, String name) {
        List<String> values = form.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    static List<String> values(Map<String, List<String>> form, String name) {
        List<String> values = form.get(name);
        return values != null ? values : Collections.<String>emptyList();
    }

    private static String nonNull(String text) {
        return text != null ? text : "";
    }

    /**
     * The e-mails of an address line such as {@code "Name" <a@b.c>, d@e.f}.
     */
    static List<String> addresses(String line) {
        List<String> result = new ArrayList<>();
        if (line == null) {
            return result;
        }
        for (String item : line.split(",")) {
            String address = item.trim();
            int open = address.lastIndexOf('<');
            int close = address.lastIndexOf('>');
            if (open >= 0 && close > open) {
                address = address.substring(open + 1, close).trim();
            }
            if (!address.isEmpty()) {
                result.add(address.toLowerCase(Locale.ENGLISH));
            }
        }
        return result;
    }

    static String guessType(String name) {
        String lower = name == null ? "" : name.toLowerCase(Locale.ENGLISH);
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".txt")) {
            return "text/plain";
        } else if (lower.endsWith(".pdf")) {
            return "application/pdf";
        }
        return "application/octet-stream";
    }
}

/*
 * Orders mails by send date, where 0 counts as no date and sorts last, then by id descending,
 * compared as strings.
 */
package ru.pelraro.mailbox.cmd.database;

import java.util.Comparator;

import ru.pelraro.mailbox.content.MailMessage;

/**
 * Outbox order: scheduled mails by send date, then mails without a send date; ties by descending
 * id, the order the outbox merge queries use.
 */
public class OutboxMessageComparator implements Comparator<MailMessage> {

    @Override
    public int compare(MailMessage lhs, MailMessage rhs) {
        long left = lhs.getSendDate();
        long right = rhs.getSendDate();
        if (left != right) {
            // E.g. dates 0 and 500: the 0 side makes the result 1, so the dated mail sorts first.
            if (left == 0) {
                return 1;
            }
            if (right == 0) {
                return -1;
            }
            return left < right ? -1 : 1;
        }
        // The arguments are swapped so ids sort descending, e.g. "b" before "a"; as strings, "9"
        // comes before "10".
        return compareIds(rhs.getId(), lhs.getId());
    }

    private static int compareIds(String a, String b) {
        // With the swap, a null id on the right-hand mail returns -1, so the mail without an id
        // sorts after the one with an id.
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }
}

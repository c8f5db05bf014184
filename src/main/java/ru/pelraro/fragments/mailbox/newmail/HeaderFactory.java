/*
 * Builds the text placed above a quoted message, as plain text or HTML. Each constant picks a
 * layout. DEFAULT gives nothing, REPLY fills one string resource with the date and sender, and
 * FORWARD and REDIRECT share originalHeader with different titles. originalHeader starts with the
 * title and adds a labelled line for each of From, To, Cc, Date and Subject that has a value,
 * joined by a newline or <br>. In HTML mode each piece of text is escaped before the separators
 * are added, so the <br> tags stay markup while markup inside addresses or subjects is shown as
 * text.
 */
package ru.pelraro.fragments.mailbox.newmail;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.my.mail.R;

import java.util.Date;

/**
 * The lines put above a quoted message: "On ..., ... wrote:" for a reply, the original header for
 * a forward or redirect. In HTML form the values are escaped and the lines end with &lt;br&gt;.
 */
public enum HeaderFactory {
    DEFAULT {
        @Override
        public String createHeader(Context context, boolean html, MessageContent content) {
            // No header at all: the quoted message follows with nothing above it.
            return "";
        }
    },
    REPLY {
        @Override
        public String createHeader(Context context, boolean html, MessageContent content) {
            // In HTML mode the whole formatted line is escaped in one step; it adds no line break
            // of its own.
            return escape(html, context.getString(R.string.reply_header, formatDate(context, content), from(content)));
        }
    },
    FORWARD {
        @Override
        public String createHeader(Context context, boolean html, MessageContent content) {
            return originalHeader(context, html, content, R.string.forward_header_title);
        }
    },
    REDIRECT {
        @Override
        public String createHeader(Context context, boolean html, MessageContent content) {
            return originalHeader(context, html, content, R.string.redirect_header_title);
        }
    };

    public abstract String createHeader(Context context, boolean html, MessageContent content);

    private static String originalHeader(Context context, boolean html, MessageContent content, int titleRes) {
        String separator = html ? "<br>" : "\n";
        // The title has no separator before it, and each later line puts one in front of itself,
        // so the result never starts or ends with a separator.
        StringBuilder header = new StringBuilder(escape(html, context.getString(titleRes)));
        appendLine(header, context, html, separator, R.string.mailbox_from, from(content));
        appendLine(header, context, html, separator, R.string.mailbox_to, content.getTo());
        appendLine(header, context, html, separator, R.string.mailbox_cc, content.getCC());
        appendLine(header, context, html, separator, R.string.mail_date, formatDate(context, content));
        appendLine(header, context, html, separator, R.string.mail_subject, content.getSubject());
        return header.toString();
    }

    private static void appendLine(StringBuilder header, Context context, boolean html, String separator, int labelRes, String value) {
        // An empty or null value drops the whole line, label included. For example, a mail with no
        // Cc gives only the From, To, Date and Subject lines, and Subject is also dropped if it is
        // empty.
        if (!TextUtils.isEmpty(value)) {
            // Label and value are joined by one space and escaped together; the separator is
            // appended unescaped.
            header.append(separator).append(escape(html, context.getString(labelRes) + " " + value));
        }
    }

    private static String from(MessageContent content) {
        // Prefers the full From value and falls back to the plain one when the full one is empty
        // or null.
        return TextUtils.isEmpty(content.getFromFull()) ? content.getFrom() : content.getFromFull();
    }

    private static String formatDate(Context context, MessageContent content) {
        // getFullDate is read as milliseconds since the epoch, the unit java.util.Date takes. It
        // is shown as the device's date format and time format joined by a space.
        Date date = new Date(content.getFullDate());
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    private static String escape(boolean html, String text) {
        // htmlEncode turns characters such as <, >, & and quotes into entities; plain mode leaves
        // the text as it is.
        return html ? TextUtils.htmlEncode(text) : text;
    }
}

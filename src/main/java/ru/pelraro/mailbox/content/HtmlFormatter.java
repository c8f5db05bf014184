/*
 * Builds the HTML of an outgoing mail body. The steps are escaping typed text with line breaks,
 * trimming leading blanks, wrapping the signature in a styled div, and appending the original
 * message inside a blockquote. Each method takes and returns a string, so a caller chains them in
 * whatever order it needs; none of them keeps state.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;

import ru.pelraro.fragments.mailbox.newmail.HtmlBodyFactory;
import ru.pelraro.fragments.mailbox.newmail.MessageContent;

/**
 * Turns the text a user typed into the HTML of a mail body: line breaks, the signature, and the
 * quoted original of a reply.
 */
public class HtmlFormatter {

    /**
     * The signature starts at the last "--" line of the HTML that toHtml produces.
     */
    private static final String SIGNATURE_SEPARATOR = "--<br>";
    private static final String SIGNATURE_CLASS = "mail-signature";
    private static final String DEFAULT_SIGNATURE_CLASS = "mail-signature-default";

    private final FormatterParams mParams;

    public HtmlFormatter() {
        this(new FormatterParams(null));
    }

    public HtmlFormatter(FormatterParams params) {
        mParams = params;
    }

    /**
     * The text escaped for HTML, with its line breaks kept as &lt;br&gt;.
     */
    public String toHtml(HtmlBodyFactory.BodyContent bodyContent) {
        String text = bodyContent == null ? null : bodyContent.toString();
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Replacing "\r\n" before "\n" gives one <br> per Windows line break instead of a stray
        // \r. Example: "a<b\r\nc" becomes "a&lt;b<br>c".
        return TextUtils.htmlEncode(text).replace("\r\n", "<br>").replace("\n", "<br>");
    }

    /**
     * Drops the blanks and empty lines before the first visible text.
     */
    public String deleteIndentInFirstLine(String html, Locale locale) {
        if (html == null) {
            return null;
        }
        String result = html;
        boolean changed = true;
        // Repeats until no prefix matches, so " &nbsp;<BR>Hi" loses all three leading parts and
        // returns "Hi".
        while (changed) {
            changed = false;
            // Compared in lower case so "<BR>" is stripped too; the cut is made on the original
            // string, so the remaining text keeps its case. A null locale means the default one.
            String lower = result.toLowerCase(locale != null ? locale : Locale.getDefault());
            if (lower.startsWith("<br>")) {
                result = result.substring("<br>".length());
                changed = true;
            } else if (lower.startsWith("&nbsp;")) {
                result = result.substring("&nbsp;".length());
                changed = true;
            } else if (!result.isEmpty() && Character.isWhitespace(result.charAt(0))) {
                result = result.substring(1);
                changed = true;
            }
        }
        return result;
    }

    /**
     * Puts the signature, the text after the last "--" line, in its own block; a signature the
     * user did not change is marked as the default one.
     */
    public String wrapSubscription(String html, boolean isDefault) {
        // Searches for the last separator, so a "--" line earlier in the text stays outside the
        // signature.
        int separator = html.lastIndexOf(SIGNATURE_SEPARATOR);
        if (separator < 0) {
            return html;
        }
        String cssClass = isDefault ? SIGNATURE_CLASS + " " + DEFAULT_SIGNATURE_CLASS : SIGNATURE_CLASS;
        // The separator stays inside the div: "Hi<br>--<br>Bob" becomes "Hi<br><div
        // class=\"mail-signature\">--<br>Bob</div>".
        return html.substring(0, separator) + "<div class=\"" + cssClass + "\">" + html.substring(separator) + "</div>";
    }

    /**
     * The body followed by the original message quoted.
     */
    public String addBlockquote(String html, MessageContent messageContent) {
        // With no original HTML the body is returned unchanged, without the two extra line breaks.
        if (messageContent == null || TextUtils.isEmpty(messageContent.getBodyHTML())) {
            return html;
        }
        return html + "<br><br>" + wrapBlockquote(messageContent.getBodyHTML(), null);
    }

    /**
     * The HTML inside a blockquote carrying the given attributes, their values escaped.
     */
    public String wrapBlockquote(String html, Map<String, String> attributes) {
        StringBuilder sb = new StringBuilder("<blockquote");
        if (attributes != null) {
            for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                // Only values are HTML-escaped, and a null value gives an empty one; keys go in as
                // given, in the map's iteration order. Example: {type=cite} gives <blockquote
                // type="cite">.
                sb.append(' ').append(attribute.getKey()).append("=\"")
                        .append(attribute.getValue() == null ? "" : TextUtils.htmlEncode(attribute.getValue())).append('"');
            }
        }
        // A null body gives an empty blockquote rather than the text "null".
        return sb.append('>').append(html == null ? "" : html).append("</blockquote>").toString();
    }

    /**
     * What the formatter may need from where it runs.
     */
    public static class FormatterParams {
        private final Context mContext;

        public FormatterParams(Context context) {
            mContext = context;
        }
    }
}

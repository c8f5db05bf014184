/*
 * Builds the HTML body of an outgoing message for each compose mode, and each constant pairs a
 * HeaderFactory with its own getBodyHtml. The shared path turns the typed text into HTML with the
 * located HtmlFormatter and removes the first-line indent. It then wraps a trailing signature when
 * one is found. Forward and reply modes add a header block and the original quoted in a styled
 * blockquote, and forward also adds attachment info. toEditableBody gives the plain-text
 * counterpart, and get maps a stored name back to a constant, falling back to STUB.
 */
package ru.pelraro.fragments.mailbox.newmail;

import android.content.Context;
import android.support.annotation.NonNull;

import com.my.mail.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.mailbox.content.HtmlFormatter;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.utils.Locator;

public enum HtmlBodyFactory {

    /**
     * New message: only the typed text and its signature, with no quoted content.
     */
    NEW_MAIL_FRAGMENT(HeaderFactory.DEFAULT) {
        @Override
        public String getBodyHtml(Context context,
                                  BodyContent bodyContent,
                                  String currentAccount,
                                  Locale locale, MessageContent messageContent, AttachMetadata attachMetadata) {
            return getNewBodyHtml(context, bodyContent, currentAccount, locale);
        }
    },
    FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_DELETE(HeaderFactory.DEFAULT) {
        @Override
        public String getBodyHtml(Context context,
                                  BodyContent bodyContent,
                                  String currentAccount,
                                  Locale locale, MessageContent messageContent, AttachMetadata attachMetadata) {
            return getNewBodyHtml(context, bodyContent, currentAccount, locale);
        }
    },
    /**
     * Forward: the typed HTML, then the header and the blockquoted original, then the attachment
     * metadata, whose toString is its stored value.
     */
    FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_FORWARD(HeaderFactory.FORWARD) {
        @Override
        public String getBodyHtml(Context context,
                                  BodyContent bodyContent,
                                  String currentAccount,
                                  Locale locale, MessageContent messageContent, AttachMetadata attachMetadata) {
            return getNewBodyHtml(context, bodyContent, currentAccount, locale) + getWebViewBody(messageContent, context) + attachMetadata;
        }

        @Override
        protected String toEditableBody(Context context, MessageContent messageContent, String formatedDraftBody, AttachMetadata attachMetadata) {
            // Plain-text forward layout: draft text, three newlines, then the header built with
            // false where the HTML header block passes true. After that come three newlines, the
            // original plain body, two newlines and the attachment metadata.
            StringBuilder sb = new StringBuilder(formatedDraftBody);
            sb.append("\n\n\n").append(getHeaderFactory().createHeader(context, false, messageContent)).append("\n\n\n")
                    .append(messageContent.getBodyPlain()).append("\n\n").append(attachMetadata);
            return sb.toString();
        }

        @Override
        public String getAttachMetadata(Context context, MailMessageContent messageContent) {
            return getFullAttachInfo(messageContent, context).toString();
        }

        // Builds attachment info joined by "<br>": a title, then file names, then links, in that
        // order.
        public AttachInfoBuilder getFullAttachInfo(MailMessageContent messageContent, Context context) {
            return AttachInfoBuilder.from(context, messageContent)
                    .setSeparator("<br>").appendTitle().appendFileNames().appendLinks();
        }
    },
    /**
     * Reply: like forward but with the REPLY header and no attachment metadata, in both the HTML
     * and the plain-text form.
     */
    FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_REPLY(HeaderFactory.REPLY) {
        @Override
        public String getBodyHtml(Context context,
                                  BodyContent bodyContent,
                                  String currentAccount,
                                  Locale locale, MessageContent messageContent, AttachMetadata attachMetadata) {
            return getNewBodyHtml(context, bodyContent, currentAccount, locale) + getWebViewBody(messageContent, context);
        }

        @Override
        protected String toEditableBody(Context context, MessageContent messageContent, String formatedDraftBody, AttachMetadata attachMetadata) {
            StringBuilder sb = new StringBuilder(formatedDraftBody);
            sb.append("\n\n\n").append(getHeaderFactory().createHeader(context, false, messageContent)).append("\n\n")
            .append(messageContent.getBodyPlain());
            return sb.toString();
        }
    },
    FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_REDIRECT(HeaderFactory.REDIRECT) {
        @Override
        public String getBodyHtml(Context context,
                                  BodyContent bodyContent,
                                  String currentAccount,
                                  Locale locale, MessageContent messageContent, AttachMetadata attachMetadata) {
            // Redirect appends the original HTML as is, with no header block or blockquote.
            return getNewBodyHtml(context, bodyContent, currentAccount, locale) + messageContent.getBodyHTML();
        }
    },
    FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EDIT_DEFAULT(HeaderFactory.DEFAULT) {
        @Override
        public String getBodyHtml(Context context,
                                  BodyContent bodyContent,
                                  String currentAccount,
                                  Locale locale, MessageContent messageContent, AttachMetadata attachMetadata) {
            HtmlFormatter formatter = getFormatter(context);
            // Editing keeps the text's HTML as is apart from the first-line indent, and no
            // signature wrapping is applied.
            return formatter.deleteIndentInFirstLine(formatter.toHtml(bodyContent), locale);
        }
    },
    FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EDIT_REPLY(HeaderFactory.DEFAULT) {
        @Override
        public String getBodyHtml(Context context,
                                  BodyContent bodyContent,
                                  String currentAccount,
                                  Locale locale, MessageContent messageContent, AttachMetadata attachMetadata) {
            String html = getEditBodyWithBlockquote(context, bodyContent, locale);
            HtmlFormatter formatter = getFormatter(context);
            String subscription = getSubscription(bodyContent);
            if (subscription != null) {
                boolean isDefault = isDefaultSubscription(subscription, context, currentAccount);
                html = formatter.wrapSubscription(html, isDefault);
            }
            // Signature wrapping happens first, then the formatter adds a blockquote based on
            // messageContent to the result.
            return formatter.addBlockquote(html, messageContent);
        }

        protected String getEditBodyWithBlockquote(Context context, BodyContent bodyContent, Locale locale) {
            HtmlFormatter formatter = getFormatter(context);
            return formatter.deleteIndentInFirstLine(formatter.toHtml(bodyContent), locale);
        }
    },
    /**
     * Fallback returned by get for unknown names. It has no header factory, and its getBodyHtml
     * always throws, listing the arguments in the message.
     */
    STUB(null) {
        @Override
        public String getBodyHtml(Context context, BodyContent bodyContent, String currentAccount, Locale locale, MessageContent messageContent, AttachMetadata attachMetadata) {
            throw new UnsupportedOperationException("don't implement here. " + "Data = "
                    + "bodyPlain : " + bodyContent + "currentAccount : " +
                    currentAccount + "MessageContentEntity : " + messageContent +
                    "AttachMetadata : " + attachMetadata);
        }
    };

    /**
     * Header block (header built with true, then two <br>) followed by the blockquoted original
     * HTML.
     */
    public static String getWebViewBody(MessageContent messageContent, Context context, HeaderFactory headerFactory) {
        String body = buildBlockquoteBody(messageContent, context);

        return buildHeaderBlock(context, messageContent, headerFactory) + body;
    }

    /**
     * Instance form that uses this constant's own header factory.
     */
    public final String getWebViewBody(MessageContent messageContent, Context context) {
        return getWebViewBody(messageContent, context, getHeaderFactory());
    }

    /**
     * Attachment metadata whose text is that of an empty AttachInfoBuilder.
     */
    public static AttachMetadata emptyAttachMetadata(Context context) {
        return AttachMetadata.fromAttachInfo(AttachInfoBuilder.empty(context));
    }

    /**
     * Typed wrapper for the composed text, so it cannot be swapped with AttachMetadata in the long
     * parameter lists; toString returns the raw value.
     */
    public static class BodyContent extends Holder<String> {
        private BodyContent(String value) {
            super(value);
        }

        public static BodyContent of(String value) {
            return new BodyContent(value);
        }

        public static BodyContent empty() {
            return of("");
        }

        public String toString() {
            return getValue();
        }
    }

    public static class AttachMetadata extends Holder<String> {
        private AttachMetadata(String value) {
            super(value);
        }

        public static AttachMetadata of(String value) {
            return new AttachMetadata(value);
        }

        public static AttachMetadata empty() {
            return of("");
        }

        public String toString() {
            return getValue();
        }

        public static AttachMetadata fromAttachInfo(AttachInfoBuilder attachInfo) {
            return of(attachInfo.toString());
        }
    }

    /**
     * Immutable holder for a single value set at construction.
     */
    private static abstract class Holder<T> {
        private final T value;

        public Holder(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }
    }

    private static String buildBlockquoteBody(MessageContent messageContent, Context context) {
        Map<String, String> blockquotAttributes = new HashMap<>();
        // The quote is tagged with the original message id as its cite attribute.
        blockquotAttributes.put("cite", messageContent.getId());
        // Masking with 0xFFFFFF drops the alpha byte so the colour fits the six-digit CSS hex
        // form; for example 0xFF336699 becomes "#336699".
        String color = String.format("#%06X", 0xFFFFFF & context.getResources().getColor(R.color.blockquote_line));
        blockquotAttributes.put("style",
                "border-left:1px solid " + color + "; margin:0px 0px 0px 10px; padding:0px 0px 0px 10px;");
        // Unlike getFormatter, this static helper builds its own HtmlFormatter from the context.
        HtmlFormatter formatter = new HtmlFormatter(new HtmlFormatter.FormatterParams(context));
        return formatter.wrapBlockquote(messageContent.getBodyHTML(), blockquotAttributes);
    }

    @NonNull
    private static String buildHeaderBlock(Context context, MessageContent messageContent, HeaderFactory headerFactory) {
        return headerFactory.createHeader(context, true, messageContent) + "<br><br>";
    }

    /**
     * Header used for quoted blocks in this mode; null for STUB.
     */
    private final HeaderFactory mHeaderFactory;

    HtmlBodyFactory(HeaderFactory headerFactory) {
        mHeaderFactory = headerFactory;
    }

    public abstract String getBodyHtml(Context context, BodyContent bodyContent, String currentAccount, Locale locale, MessageContent messageContent, AttachMetadata attachMetadata);

    public HeaderFactory getHeaderFactory() {
        return mHeaderFactory;
    }

    /**
     * Shared body path: text to HTML, first-line indent removed, then the signature, if
     * getSubscription finds one, is wrapped and marked as default or not for the account.
     */
    protected final String getNewBodyHtml(Context context, BodyContent bodyContent, String currentAccount, Locale locale) {
        HtmlFormatter formatter = getFormatter(context);
        String html = formatter.deleteIndentInFirstLine(formatter.toHtml(bodyContent), locale);
        String subscription = getSubscription(bodyContent);
        if (subscription != null) {
            boolean isDefault = isDefaultSubscription(subscription, context, currentAccount);
            html = formatter.wrapSubscription(html, isDefault);
        }
        return html;
    }

    // The signature is whatever follows the last "--" separator line.
    public static String getSubscription(BodyContent bodyContent) {
        String body = bodyContent.getValue();
        // Example: "Hi\n\n--\nBob" has the separator at index 2, so the signature starts at 2 + 5
        // = 7 and is "Bob". An empty body, or one whose separator is not preceded by a blank line,
        // gives null.
        int separatorStart = body.lastIndexOf("\n\n--\n");
        if (separatorStart > -1 && separatorStart + "\n\n--\n".length() <= body.length()) {
            return body.substring(separatorStart + "\n\n--\n".length());
        }
        return null;
    }

    protected HtmlFormatter getFormatter(Context context) {
        // HtmlFormatter comes from the context's Locator rather than from a new instance.
        return Locator.from(context).locate(HtmlFormatter.class);
    }

    /**
     * By default there is no attachment metadata; only the forward mode overrides this.
     */
    public String getAttachMetadata(Context context, MailMessageContent messageContent) {
        return "";
    }

    /**
     * True when the signature equals either the global default signature or the one stored for
     * currentAccount; null never matches.
     */
    protected boolean isDefaultSubscription(String sub, Context context, String currentAccount) {
        return sub != null
                && (sub.equals(BaseSettingsActivity.getDefaultSubscription(context))
                || sub.equals(BaseSettingsActivity.getAccountSubscription(context, currentAccount)));
    }

    /**
     * The default plain-text body is the draft text unchanged; forward and reply append the quoted
     * original.
     */
    protected String toEditableBody(Context context, MessageContent messageContent, String formatedDraftBody, AttachMetadata attachMetadata) {
        return formatedDraftBody;
    }

    /**
     * Name matching ignores case; a null or unknown name returns STUB rather than throwing here.
     */
    public static HtmlBodyFactory get(String name) {
        for (HtmlBodyFactory v : values()) {
            if (v.name().equalsIgnoreCase(name)) {
                return v;
            }
        }
        return STUB;
    }
}

/*
 * Shared helpers for parsers that produce MailMessageContent. One copies the attach-link group id
 * and due date from the first link attach onto the content. The other strips leading and trailing
 * newline and tab characters from a string. Any error while trimming is logged, and the input is
 * then returned as it came.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.mailbox.content.AttachLink;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "BaseMailMessageContentParser", logLevel = Level.I)
public abstract class BaseMailMessageContentParser extends BaseJsonParser<MailMessageContent> {

    private static final Log LOG = Log.getLog(BaseMailMessageContentParser.class);

    /**
     * Group id and due date are taken only from the first link attach; the others are assumed to
     * share them. A link without a download link gives no group id.
     */
    protected void fillAttachLinkInfo(MailMessageContent content) {
        Collection<AttachLink> attachLinks = content.getAttachLinksList();
        if (!attachLinks.isEmpty()) {
            AttachLink attachLink = attachLinks.iterator().next();
            content.setAttachLinkGroupId(extractGroupId(attachLink.getDownloadLink()));
            content.setAttachLinkDueDate(attachLink.getDueDate());
        }
    }

    private String extractGroupId(String downloadLink) {
        String groupId = null;
        if (downloadLink == null) {
            return null;
        }
        Pattern pattern = Pattern.compile("/([a-zA-Z0-9]+)/");
        Matcher matcher = pattern.matcher(downloadLink);
        if (matcher.find()) {
            String initialId = matcher.group(0);
            groupId = initialId.substring(1, initialId.length() - 1);
        }
        return groupId;
    }

    /**
     * Удаляет '\n', '\t' из начала и в конце строки
     */
    protected String trimLineBreaks(String string) {
        // result starts as the input, so a string made only of tabs and newlines comes back
        // unchanged. A null input also comes back unchanged, because the exception it causes is
        // caught.
        String result = string;

        try {
            int offSet = 0;

            while (offSet < string.length() &&
                    ( string.charAt(offSet) == '\n' || string.charAt(offSet) == '\t') ) {
                offSet++;
            }
            String onlyStartWithoutBrk = string.substring(offSet);
            if (!onlyStartWithoutBrk.equals("")) {

                // Scans back from the end, and the later offSet++ turns the last kept index into
                // an exclusive end. Example: "\tab\n" becomes "ab\n" after the front pass, the end
                // index stops at 1, and the result is "ab".
                offSet = onlyStartWithoutBrk.length() - 1;

                while (offSet >= 0 &&
                        ( onlyStartWithoutBrk.charAt(offSet) == '\n' || onlyStartWithoutBrk.charAt(offSet) == '\t' ) ) {
                    offSet--;
                }
                offSet++;
                result = onlyStartWithoutBrk.substring(0, offSet);
            }
        } catch (Throwable th) {
            LOG.e("cannot delete offset from converted body:", th);

        }
        return result;
    }
}

/*
 * Builds attachment text through chained appends on one StringBuilder, and toString returns what
 * has been appended so far. The caller picks which parts go in and in what order. Each line is
 * joined to earlier text with the separator current at the time of that append.
 */
package ru.pelraro.fragments.mailbox.newmail;

import android.content.Context;

import com.my.mail.R;

import java.util.Collections;
import java.util.List;

import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachLink;
import ru.pelraro.mailbox.content.MailMessageContent;

/**
 * The text that lists a forwarded message's attachments: a title, the file names and the links of
 * linked files, joined with a separator. Nothing at all when there are none.
 */
public class AttachInfoBuilder {

    private final Context mContext;
    private final List<Attach> mAttaches;
    private final List<AttachLink> mLinks;
    private final StringBuilder mText = new StringBuilder();
    private String mSeparator = "\n";

    private AttachInfoBuilder(Context context, List<Attach> attaches, List<AttachLink> links) {
        mContext = context;
        // Null lists become empty, so the appends and the title check never meet null; empty()
        // relies on this.
        mAttaches = attaches == null ? Collections.<Attach>emptyList() : attaches;
        mLinks = links == null ? Collections.<AttachLink>emptyList() : links;
    }

    public static AttachInfoBuilder from(Context context, MailMessageContent content) {
        return new AttachInfoBuilder(context, content.getAttaches(), content.getAttachLinksList());
    }

    public static AttachInfoBuilder empty(Context context) {
        return new AttachInfoBuilder(context, null, null);
    }

    public AttachInfoBuilder setSeparator(String separator) {
        mSeparator = separator;
        return this;
    }

    public AttachInfoBuilder appendTitle() {
        // The title needs at least one file or link, so a message without either leaves the text
        // empty.
        if (!mAttaches.isEmpty() || !mLinks.isEmpty()) {
            append(mContext.getString(R.string.forward_attachments_title));
        }
        return this;
    }

    public AttachInfoBuilder appendFileNames() {
        for (Attach attach : mAttaches) {
            append(attach.getFullName());
        }
        return this;
    }

    public AttachInfoBuilder appendLinks() {
        for (AttachLink link : mLinks) {
            // Each link is one line: the name, a space, then the download link.
            append(link.getFullName() + " " + link.getDownloadLink());
        }
        return this;
    }

    private void append(String line) {
        // No separator before the first line: files a and b with the default separator give "a", a
        // newline, then "b".
        if (mText.length() > 0) {
            mText.append(mSeparator);
        }
        mText.append(line);
    }

    @Override
    public String toString() {
        return mText.toString();
    }
}

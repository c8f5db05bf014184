/*
 * Turns a share intent into NewMailParameters for the given account. The values are layered in
 * order: first a mailto: data URI, then the EXTRA_EMAIL, EXTRA_CC, EXTRA_BCC, subject and text
 * extras, which replace what the mailto link gave, then the attachments. Last comes the fixed
 * recipient, which replaces any To. A runtime failure stops the reading at that point and is
 * stored in the result, so the caller always gets parameters.
 */
package ru.pelraro.share;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Reads what another app shares into a new mail (ACTION_SEND, ACTION_SEND_MULTIPLE, ACTION_SENDTO
 * and mailto: links): recipients, subject, text and files. What cannot be read is left out and the
 * error kept in the parameters.
 */
public class ShareParser {

    private final String mAccount;
    private final String mFixedRecipient;

    /**
     * @param fixedRecipient address every parsed mail goes to (e.g. the account itself), or null
     */
    public ShareParser(String account, String fixedRecipient) {
        mAccount = account;
        mFixedRecipient = fixedRecipient;
    }

    /**
     * Example: a mailto link with subject A, plus EXTRA_SUBJECT B, gives subject B, while the
     * link's To stays unless EXTRA_EMAIL is set.
     */
    public NewMailParameters parse(Intent intent) {
        NewMailParameters.Builder builder = new NewMailParameters.Builder().setAccount(mAccount);
        try {
            Uri data = intent.getData();
            if (data != null && MailTo.isMailTo(data.toString())) {
                MailTo mailTo = MailTo.parse(data.toString());
                builder.setTo(mailTo.getTo()).setCc(mailTo.getCc()).setSubject(mailTo.getSubject()).setBody(mailTo.getBody());
            }
            String to = join(intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
            if (to != null) {
                builder.setTo(to);
            }
            String cc = join(intent.getStringArrayExtra(Intent.EXTRA_CC));
            if (cc != null) {
                builder.setCc(cc);
            }
            String bcc = join(intent.getStringArrayExtra(Intent.EXTRA_BCC));
            if (bcc != null) {
                builder.setBcc(bcc);
            }
            // hasExtra is used rather than a null check, so a subject extra that is present but
            // null still clears the subject from the mailto link.
            if (intent.hasExtra(Intent.EXTRA_SUBJECT)) {
                builder.setSubject(intent.getStringExtra(Intent.EXTRA_SUBJECT));
            }
            CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            if (text != null) {
                builder.setBody(text.toString());
            }
            // Only ACTION_SEND_MULTIPLE reads a list; every other action, mailto links included,
            // looks for a single stream.
            if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
                ArrayList<Parcelable> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (streams != null) {
                    for (Parcelable stream : streams) {
                        // Each attachment is stored as the string form of its Parcelable, which
                        // for a Uri is the URI text.
                        builder.addAttachment(stream.toString());
                    }
                }
            } else {
                Parcelable stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (stream != null) {
                    builder.addAttachment(stream.toString());
                }
            }
        } catch (RuntimeException e) {
            // Fields set before the failure stay in the builder and are still built into the
            // result.
            builder.setParsingException(e);
        }
        // Applied outside the try, so it holds even when parsing failed.
        if (mFixedRecipient != null) {
            builder.setTo(mFixedRecipient);
        }
        return builder.build();
    }

    private static String join(String[] addresses) {
        // Null or empty arrays give null so the caller keeps any earlier value; for example {a, b}
        // gives "a, b".
        return addresses == null || addresses.length == 0 ? null : TextUtils.join(", ", addresses);
    }
}

/*
 * Copies a fixed text to the system clipboard on long click and confirms it with a toast. The clip
 * label comes from one string resource and the toast text from another. The toast text defaults to
 * the copied-to-clipboard message.
 */
package ru.pelraro.fragments.mailbox;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.util.MessageNotifier;

public class ClipboardLongClickListener implements View.OnLongClickListener {

    @StringRes
    private final int messageRes;
    private final String text;
    @StringRes
    private final int toastRes;

    public ClipboardLongClickListener(@StringRes int messageRes, String text) {
        this(messageRes, text, R.string.copied_to_clipboard_toast);
    }

    public ClipboardLongClickListener(@StringRes int messageRes, String text, @StringRes int toastRes) {
        this.messageRes = messageRes;
        this.text = text;
        this.toastRes = toastRes;
    }

    @Override
    public boolean onLongClick(View v) {
        copyToClipboard(v.getContext());
        // Returning true consumes the long press, so no ordinary click is delivered after it.
        return true;
    }

    /**
     * Public so that callers can run the copy and the toast with any context, without a view.
     */
    public void copyToClipboard(Context context) {
        copyText(context);
        showToast(context);
    }

    private void copyText(Context context) {
        // The clip is labelled with the resolved messageRes string, declared as plain text, and
        // holds text as its single item.
        ClipData clip = new ClipData(context.getString(messageRes), new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, new ClipData.Item(text));
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(clip);
    }

    private void showToast(Context context) {
        MessageNotifier.from(context).createBuilder().message(toastRes).show();
    }
}

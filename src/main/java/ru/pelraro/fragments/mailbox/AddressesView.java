/*
 * Lays out a horizontal row: a label with right padding, an optional extra view placed right after
 * it, and an address text that takes the rest of the width. setAddresses parses the raw address
 * string and joins the entries with ", ", each shown as the localized "me", as its name, or as its
 * email when the name is empty; setCollapsed switches between one ellipsized line and full
 * wrapping.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.utils.address.AddressEntry;
import ru.pelraro.utils.address.AddressParser;

/**
 * One address line of an opened message ("To: Ann, Bob"); collapsed it keeps to one line.
 */
public class AddressesView extends LinearLayout {

    private final TextView mLabel;
    private final TextView mAddresses;
    private View mExtraLabel;

    public AddressesView(Context context) {
        this(context, null);
    }

    public AddressesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mLabel = new TextView(context);
        mLabel.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.mailview_label_padding), 0);
        mAddresses = new TextView(context);
        addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 gives the addresses all width left after the label and extra view,
        // where the text wraps.
        addView(mAddresses, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * @param ownAddress the account's own address, shown as "me"
     * @param extraLabel view shown before the addresses, e.g. when there are none
     */
    public void setAddresses(String label, String addresses, String ownAddress, View extraLabel) {
        mLabel.setText(label);
        // The previous extra view goes first, so repeated calls keep at most one, and passing null
        // just removes it.
        if (mExtraLabel != null) {
            removeView(mExtraLabel);
        }
        mExtraLabel = extraLabel;
        if (extraLabel != null) {
            // Index 1 puts it between the label at 0 and the addresses.
            addView(extraLabel, 1);
        }
        StringBuilder text = new StringBuilder();
        for (AddressEntry entry : AddressParser.parse(addresses)) {
            if (text.length() > 0) {
                text.append(", ");
            }
            // Compared ignoring case, so an entry differing only in letter case still shows as me;
            // a null ownAddress shows every entry by name or email.
            if (ownAddress != null && ownAddress.equalsIgnoreCase(entry.getEmail())) {
                text.append(getContext().getString(R.string.mailbox_me));
            } else {
                text.append(TextUtils.isEmpty(entry.getName()) ? entry.getEmail() : entry.getName());
            }
        }
        mAddresses.setText(text);
    }

    public void setCollapsed(boolean collapsed) {
        mAddresses.setSingleLine(collapsed);
        // Expanding also clears the ellipsis, so the full text wraps.
        mAddresses.setEllipsize(collapsed ? TextUtils.TruncateAt.END : null);
    }
}

/*
 * Adapts the accounts known to CommonDataManager to a spinner, showing each profile's login in
 * both the closed view and the dropdown. The list is read once at construction and is not
 * refreshed afterwards. Callers steer the adapter through two positions: setSelectedPosition marks
 * which dropdown row is checked, and setEnabledPosition restricts which row can be picked.
 * Unauthorized accounts are disabled in every case.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

public class AccountSpinnerAdapter extends ArrayAdapter<MailboxProfile> implements SpinnerAdapter {
    /**
     * -1 means no dropdown row is checked.
     */
    private int selectedPosition = -1;
    /**
     * -1 leaves every authorized row enabled. Any other value enables that row alone.
     */
    private int enabledPosition = -1;

    public AccountSpinnerAdapter(Context context) {
        super(context, R.layout.account_spinner_dropdown, android.R.id.text1, CommonDataManager.from(context).getAccounts());
        setDropDownViewResource(R.layout.account_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // ArrayAdapter fills text1 from the item's toString, so bindText overwrites it with the
        // login.
        bindText(position, view);
        return view;
    }

    private void bindText(int position, View view) {
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        text.setText(getItem(position).getLogin());
        text.setEnabled(isEnabled(position));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        bindText(position, view);
        boolean checked = selectedPosition == position;
        // This cast requires the dropdown item layout to use a CheckedTextView with the id text1.
        CheckedTextView text = (CheckedTextView) view.findViewById(android.R.id.text1);
        text.setChecked(checked);
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        MailboxProfile profile = getItem(position);
        // Example: with enabledPosition 2, row 2 passes this check while rows 0 and 1 fail. With
        // -1, every row passes.
        boolean enabled = enabledPosition == -1 || enabledPosition == position;
        AccountManagerWrapper accountManagerWrapper = Authenticator.getAccountManagerWrapper(getContext());
        return enabled && !MailboxProfile.isUnauthorized(profile.getLogin(), accountManagerWrapper);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setEnabledPosition(int pos) {
        this.enabledPosition = pos;
    }

    public int findPositionByLogin(String login) {
        // Scans in list order and returns the first row whose login is equal. Returns -1 when no
        // row matches.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getLogin().equals(login)) {
                return i;
            }
        }
        return -1;
    }
}

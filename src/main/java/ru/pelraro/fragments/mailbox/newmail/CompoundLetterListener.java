/*
 * Shows a popup for a held recipient chip with two actions. Copy puts the chip's email on the
 * clipboard under its label. Remove asks the CompoundLetterView to drop the chip, which also drops
 * its address.
 */
package ru.pelraro.fragments.mailbox.newmail;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.my.mail.R;

/**
 * Menu of a recipient chip held down: copy its address or remove it.
 */
public class CompoundLetterListener {

    private final Fragment mFragment;

    public CompoundLetterListener(Fragment fragment) {
        mFragment = fragment;
    }

    public void onLetterLongClick(final CompoundLetterView view, final View letter, final MailItem2 item) {
        // A fragment that is not attached to an activity has no context for the menu, so nothing
        // is shown.
        if (mFragment.getActivity() == null) {
            return;
        }
        PopupMenu menu = new PopupMenu(mFragment.getActivity(), letter);
        menu.getMenu().add(0, R.id.action_copy_address, 0, R.string.copy_address);
        menu.getMenu().add(0, R.id.action_remove_address, 1, R.string.remove_address);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_copy_address) {
                    ClipboardManager clipboard = (ClipboardManager) mFragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText(item.getLabel(), item.getEmail()));
                } else {
                    view.removeLetter(letter);
                }
                return true;
            }
        });
        menu.show();
    }
}

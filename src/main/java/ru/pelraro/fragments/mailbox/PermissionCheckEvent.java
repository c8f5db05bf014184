/*
 * Gates a fragment event on the write-external-storage permission. access runs
 * MailboxAccessChecker for that permission against the current mailbox context. onCancelled shows
 * a toast when the permission cannot be requested, then always completes the event and returns
 * true.
 */
package ru.pelraro.fragments.mailbox;

import android.widget.Toast;

import com.my.mail.R;

import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.Permission;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.MailboxAccessChecker;

public abstract class PermissionCheckEvent<T extends BaseMailFragment> extends FragmentAccessEvent<T> {

    private static final long serialVersionUID = -1570792137325310619L;

    protected PermissionCheckEvent(T fragment) {
        super(fragment);
    }

    @Override
    public void access(AccessCallBackHolder holder) throws AccessibilityException {
        T fragment = getFragmentOrThrow();
        CommonDataManager dataManager = getDataManagerOrThrow();
        // Checks WRITE_EXTERNAL_STORAGE through the mailbox checker, using the fragment's activity
        // and the data manager's mailbox context.
        new MailboxAccessChecker(fragment.getActivity(), dataManager.getMailboxContext(), dataManager)
                .checkPermissions(Permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public boolean onCancelled() {
        T fragment = getFragment();
        // isAdded is checked first, because getString and getContext need an attached fragment.
        if (fragment != null && fragment.isAdded() &&
                Permission.WRITE_EXTERNAL_STORAGE.cannotBeRequested(fragment.getActivity())) {
            Toast.makeText(fragment.getContext(), fragment.getString(R.string.permission_external_storage_attach), Toast.LENGTH_SHORT).show();
        }
        // Runs whether or not the toast is shown, so a cancelled check always ends the event.
        onEventComplete();
        return true;
    }
}

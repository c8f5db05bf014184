/*
 * Runs access checks over a shared context, data manager and mailbox context. Each method builds a
 * new check object and lets its AccessibilityException propagate. Callers chain the checks they
 * need, and the first one that throws stops the rest.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import java.util.Arrays;

import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AuthAccess;
import ru.pelraro.mailbox.content.DataManagerAccess;
import ru.pelraro.mailbox.content.FolderAccess;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.Permission;
import ru.pelraro.mailbox.content.PermissionAccess;
import ru.pelraro.mailbox.content.PinAccess;

/**
 * Runs the access checks of a mailbox at once; each throws the AccessibilityException of the check
 * that fails.
 */
public class MailboxAccessChecker {

    private final Context mContext;
    private final CommonDataManager mDataManager;
    /**
     * Not final, because setMailboxContext can replace it; only checks made after the replacement
     * use the new context.
     */
    private MailboxContext mMailboxContext;

    public MailboxAccessChecker(Context context, MailboxContext mailboxContext, CommonDataManager dataManager) {
        mContext = context;
        mMailboxContext = mailboxContext;
        mDataManager = dataManager;
    }

    public void checkDataManager() throws AccessibilityException {
        // A new check object is built on every call, so it always sees the mailbox context current
        // at that moment.
        new DataManagerAccess(mMailboxContext, mDataManager).checkAccess();
    }

    public void checkAuthorized() throws AccessibilityException {
        new AuthAccess(mContext, mMailboxContext).checkAccess();
    }

    public void checkPin() throws AccessibilityException {
        new PinAccess(mContext).checkAccess();
    }

    public void checkFolder(MailBoxFolder folder) throws AccessibilityException {
        new FolderAccess(mMailboxContext, folder).checkAccess();
    }

    public void checkPermissions(Permission... permissions) throws AccessibilityException {
        // Arrays.asList gives a view of the varargs array, and a call with no permissions passes
        // an empty list.
        new PermissionAccess(mMailboxContext, mContext, Arrays.asList(permissions)).checkAccess();
    }

    protected Context getContext() {
        return mContext;
    }

    protected MailboxContext getMailboxContext() {
        return mMailboxContext;
    }

    public void setMailboxContext(MailboxContext mailboxContext) {
        mMailboxContext = mailboxContext;
    }
}

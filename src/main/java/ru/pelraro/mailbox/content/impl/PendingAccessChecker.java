/*
 * Gathers access checks through chained builder calls and runs them in one pass in executeChecks,
 * where the first AccessibilityException thrown ends the run. Each of the four general checks
 * stays on until its disable method is called, while folder checks are collected as ids. A skipped
 * folder overrides both folder sets. An id that is in both the required and the pending set is
 * checked only once, as a required folder.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.Permission;

/**
 * Collects the checks an action needs and runs them together in executeChecks: data manager ready,
 * authorized account, PIN, permissions, then folder access. A folder given to addFolderAccessCheck
 * must resolve; one given to addPendingFolderAccessCheck is checked only once it resolves (its
 * folders may not be loaded yet).
 */
public class PendingAccessChecker extends MailboxAccessChecker {

    private final FolderResolver mFolderResolver;
    /**
     * Linked hash sets drop duplicate ids and keep the order in which they were added, and that is
     * the order the folders are checked in.
     */
    private final Set<Long> mFolderChecks = new LinkedHashSet<>();
    private final Set<Long> mPendingFolderChecks = new LinkedHashSet<>();
    private final Set<Long> mSkippedFolders = new LinkedHashSet<>();
    private final List<Permission> mPermissions = new ArrayList<>();
    /**
     * All four flags start true, so a new checker runs every general check.
     */
    private boolean mDataManagerCheck = true;
    private boolean mAuthorizedCheck = true;
    private boolean mPinCheck = true;
    private boolean mFoldersCheck = true;

    public PendingAccessChecker(Context context, MailboxContext mailboxContext, CommonDataManager dataManager,
                                FolderResolver folderResolver) {
        super(context, mailboxContext, dataManager);
        mFolderResolver = folderResolver;
    }

    public PendingAccessChecker disableDataManagerCheck() {
        mDataManagerCheck = false;
        return this;
    }

    public PendingAccessChecker disableAuthorizedAccessCheck() {
        mAuthorizedCheck = false;
        return this;
    }

    public PendingAccessChecker disablePinAccessCheck() {
        mPinCheck = false;
        return this;
    }

    public PendingAccessChecker disableAllFoldersAccessCheck() {
        mFoldersCheck = false;
        return this;
    }

    public PendingAccessChecker addFolderAccessCheck(long folderId) {
        mFolderChecks.add(folderId);
        return this;
    }

    public PendingAccessChecker addPendingFolderAccessCheck(long folderId) {
        mPendingFolderChecks.add(folderId);
        return this;
    }

    public PendingAccessChecker skipFolderAccessCheck(long folderId) {
        mSkippedFolders.add(folderId);
        return this;
    }

    public PendingAccessChecker addPermissionCheck(Permission permission) {
        mPermissions.add(permission);
        return this;
    }

    public void executeChecks() throws AccessibilityException {
        if (mDataManagerCheck) {
            checkDataManager();
        }
        if (mAuthorizedCheck) {
            checkAuthorized();
        }
        if (mPinCheck) {
            checkPin();
        }
        if (!mPermissions.isEmpty()) {
            // Runs only when at least one permission was added; all of them go into one call, in
            // the order they were added.
            checkPermissions(mPermissions.toArray(new Permission[mPermissions.size()]));
        }
        if (mFoldersCheck) {
            // Skipped entirely after disableAllFoldersAccessCheck, whatever ids were added.
            for (Long id : mFolderChecks) {
                if (!mSkippedFolders.contains(id)) {
                    // A FolderResolveException from a required folder is not caught here and
                    // leaves executeChecks.
                    checkFolder(mFolderResolver.resolveFolder(id));
                }
            }
            for (Long id : mPendingFolderChecks) {
                // An id that is also required was already checked above; for example, id 4 in both
                // sets is resolved once, as a required folder, and throws if it cannot be
                // resolved.
                if (!mSkippedFolders.contains(id) && !mFolderChecks.contains(id)) {
                    checkPendingFolder(id);
                }
            }
        }
    }

    private void checkPendingFolder(long id) throws AccessibilityException {
        MailBoxFolder folder;
        try {
            folder = mFolderResolver.resolveFolder(id);
        } catch (FolderResolveException e) {
            // A folder that does not resolve yet passes without a check.
            return;
        }
        checkFolder(folder);
    }

    /**
     * Finds a folder of the checked account by id.
     */
    public interface FolderResolver {
        MailBoxFolder resolveFolder(long id) throws FolderResolveException;
    }
}

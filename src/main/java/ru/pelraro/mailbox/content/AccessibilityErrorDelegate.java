/*
 * Has one method per kind of denial. Each gets the callback to resume, plus what it needs to
 * resolve that denial: the profile, the folder, the permission list, the data manager or the
 * folder id that could not be resolved.
 */
package ru.pelraro.mailbox.content;

import java.util.List;

/**
 * Resolves each kind of access denial, usually by asking the user, and then retries or cancels
 * the given callback.
 */
public interface AccessibilityErrorDelegate {

    void onAuthAccessDenied(AccessCallBack callBack, MailboxProfile profile);

    void onFolderAccessDenied(AccessCallBack callBack, MailBoxFolder folder);

    void onPinAccessDenied(AccessCallBack callBack);

    void onPermissionDenied(AccessCallBack callBack, List<Permission> permissions);

    void onDataManagerNotReady(AccessCallBack callBack, DataManager dataManager);

    void onAccessibilityException(AccessCallBack callBack);

    void onActivityNotResumed(AccessCallBack callBack);

    void onCannotResolveFolder(AccessCallBack callBack, long folderId);
}

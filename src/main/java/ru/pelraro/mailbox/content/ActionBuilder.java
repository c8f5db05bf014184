/*
 * A fluent builder of access checks around an action. Each with... and without... method returns
 * T, the concrete builder, so calls can be chained. doAction and performChecks can throw
 * AccessibilityException.
 */
package ru.pelraro.mailbox.content;

import ru.pelraro.mailbox.cmd.CommandCompleteCallback;
import ru.pelraro.mailbox.cmd.SingleCommandCallback;

/**
 * The self-referencing bound lets chained calls keep the concrete builder type.
 */
public interface ActionBuilder<T extends ActionBuilder<?>> {
    /**
     * Work to run under the configured checks. It may fail with AccessibilityException.
     */
    public interface AccessAction {
        void run() throws AccessibilityException;
    }

    T withAccessCallBack(AccessCallBackHolder callBack);

    T withCompleteListener(CommandCompleteCallback listener);

    T withCustomProfile(MailboxProfile profile);

    T withFolderAccessCheck(long folderId);

    T withPendingAccessCheck(long folderId);

    T withPermissionCheck(Permission permission);

    T withSingleCommandCompleteListener(SingleCommandCallback listener);

    T withoutAccessCheck(long folderId);

    T withoutAllFoldersAccessCheck();

    T withoutAuthorizedAccessCheck();

    T withoutDataManagerCheck();

    T withoutFolderResolveCheck(long folderId);

    T withoutPinAccessCheck();

    T doAction(AccessAction action) throws AccessibilityException;

    void performChecks() throws AccessibilityException;
}

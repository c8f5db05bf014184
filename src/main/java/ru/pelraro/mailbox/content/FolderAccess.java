/*
 * An access check that refuses a folder marked access-restricted until the mailbox context holds a
 * login for that folder id. The thrown exception carries the folder, so a FolderAccessProcessor
 * can ask for its password.
 */
package ru.pelraro.mailbox.content;

/**
 * Denies access to a password-protected folder that has not been unlocked in the current mailbox
 * context.
 */
public class FolderAccess extends ContextualAccess {

    private final MailBoxFolder mFolder;

    public FolderAccess(MailboxContext mailboxContext, MailBoxFolder folder) {
        super(mailboxContext);
        mFolder = folder;
    }

    @Override
    public void checkAccess() throws FolderAccessException {
        // A null folder always passes. A restricted folder passes once getFolderLogin returns a
        // value for its id, so the check reflects the context at the moment it runs.
        if (mFolder != null && mFolder.isAccessRestricted()
                && getMailboxContext().getFolderLogin(mFolder.getId()) == null) {
            throw new FolderAccessException(mFolder);
        }
    }

    public static class FolderAccessException extends AccessibilityException {
        private static final long serialVersionUID = 3164287715082417452L;
        private final MailBoxFolder mFolder;

        public FolderAccessException(MailBoxFolder folder) {
            super("folder " + folder.getId() + " is locked");
            mFolder = folder;
        }

        public MailBoxFolder getInaccessibleFolder() {
            return mFolder;
        }
    }
}

/*
 * A non-instantiable holder of nested value types. FolderAndPush pairs a new-mail push with its
 * folder in two final fields, both set only by the constructor.
 */
package ru.pelraro.util.push;

import ru.pelraro.mailbox.content.MailBoxFolder;

/**
 * Value types of the push package.
 */
public final class Entity {

    private Entity() {
    }

    /**
     * A push and its stored folder (null while the folder is not stored yet).
     */
    public static class FolderAndPush {
        private final MailBoxFolder mFolder;
        private final NewMailPush mPush;

        public FolderAndPush(MailBoxFolder folder, NewMailPush push) {
            mFolder = folder;
            mPush = push;
        }

        public MailBoxFolder getFolder() {
            return mFolder;
        }

        public NewMailPush getPush() {
            return mPush;
        }
    }
}

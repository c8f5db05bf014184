/*
 * Immutable pair of a folder name and a folder id. Two pairs are equal only when both parts match,
 * and a null name equals only a null name.
 */
package ru.pelraro.mailbox.content;

public class ImapFolderName {

    private final String mFolderName;
    private final long mFolderId;

    public ImapFolderName(String name, long folderId) {
        this.mFolderName = name;
        this.mFolderId = folderId;
    }

    public String getFolderName() {
        return mFolderName;
    }

    public long getFolderId() {
        return mFolderId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImapFolderName that = (ImapFolderName) o;

        if (mFolderId != that.mFolderId) return false;
        return !(mFolderName != null ? !mFolderName.equals(that.mFolderName) : that.mFolderName != null);

    }

    @Override
    public int hashCode() {
        int result = mFolderName != null ? mFolderName.hashCode() : 0;
        // Folds the 64-bit id into the hash by XOR of its high and low halves, as Long.hashCode
        // does. For example, id 1 adds 1 to 31 times the name hash.
        result = 31 * result + (int) (mFolderId ^ (mFolderId >>> 32));
        return result;
    }
}

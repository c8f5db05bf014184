/*
 * Pairs a value of any type with an account login as an immutable key. Equality and hash code
 * cover both fields and accept null in either.
 */
package ru.pelraro.mailbox.cmd.server;

/**
 * An item of one account: a folder id, a message id or a filter id, with the account's login.
 */
public class FolderRequestParams<T> {

    private final T mData;
    private final String mAccount;

    public FolderRequestParams(T data, String account) {
        mData = data;
        mAccount = account;
    }

    public T getData() {
        return mData;
    }

    public String getAccount() {
        return mAccount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so a subclass instance never equals a plain
        // one.
        if (o == null || getClass() != o.getClass()) return false;
        FolderRequestParams<?> that = (FolderRequestParams<?>) o;
        return (mData != null ? mData.equals(that.mData) : that.mData == null)
                && (mAccount != null ? mAccount.equals(that.mAccount) : that.mAccount == null);
    }

    @Override
    public int hashCode() {
        // Null fields count as 0; for example, null data and a null account give a hash of 0.
        int result = mData != null ? mData.hashCode() : 0;
        return 31 * result + (mAccount != null ? mAccount.hashCode() : 0);
    }
}

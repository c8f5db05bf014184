/*
 * Turns a LoadMailsParams page request into the GET parameters folder, offset, limit and
 * initiator, added on top of the account params. Equality is defined so that two requests for the
 * same account, folder, offset and limit match.
 */
package ru.pelraro.mailbox.cmd.server;

import ru.pelraro.mailbox.cmd.LoadMailsParams;

/**
 * Which page of a folder's list to load, and who asked for it.
 */
public class FolderItemsParams extends ServerCommandEmailParams {

    @Param(method = HttpMethod.GET, name = "folder")
    private final Long mFolderId;
    @Param(method = HttpMethod.GET, name = "offset")
    private final int mOffset;
    @Param(method = HttpMethod.GET, name = "limit")
    private final int mLimit;
    @Param(method = HttpMethod.GET, name = "initiator")
    private final String mInitiator;

    public FolderItemsParams(LoadMailsParams<Long> params, RequestInitiator initiator) {
        super(params.getMailboxContext());
        mFolderId = params.getContainerId();
        mOffset = params.getOffset();
        mLimit = params.getLimit();
        // A null initiator leaves the parameter null.
        mInitiator = initiator != null ? initiator.getParamValue() : null;
    }

    @Override
    public boolean equals(Object o) {
        // The cast below relies on super.equals returning false for an object of any other class.
        if (!super.equals(o)) return false;
        FolderItemsParams that = (FolderItemsParams) o;
        // The initiator is left out, so the same page asked for by different initiators counts as
        // equal.
        return mOffset == that.mOffset && mLimit == that.mLimit
                && (mFolderId != null ? mFolderId.equals(that.mFolderId) : that.mFolderId == null);
    }

    @Override
    public int hashCode() {
        // The hash uses the same fields as equals, and a null folder id counts as 0.
        int result = super.hashCode();
        result = 31 * result + (mFolderId != null ? mFolderId.hashCode() : 0);
        result = 31 * result + mOffset;
        return 31 * result + mLimit;
    }
}

/*
 * Posts a new filter rule built from FilterParameters and returns the id the server assigns to it.
 * The sender list and the folders to apply to are sent as repeated form fields, for example
 * from=a&from=b and apply_to=3&apply_to=5, and mark_read is sent as true or false. A 200 answer
 * without an id becomes an ERROR status rather than OK.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import ru.pelraro.fragments.mailbox.FilterParameters;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Creates a filter on the server: mail from the given senders goes to a folder, optionally marked
 * read, and the filter may be applied to the mail already in some folders. The OK data is a
 * {@link FilterResult} with the filter's id.
 */
@UrlPath(path = "filters/add")
public class AddFilterCommand extends BaseServerCommand<AddFilterCommand.Params, AddFilterCommand.FilterResult> {

    public AddFilterCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response result) throws NetworkCommand.PostExecuteException {
        String id = parseObject(result).optString("id", null);
        // The null default of optString tells a missing id apart from a present one; the exception
        // makes onSuccess return ERROR.
        if (id == null) {
            throw new NetworkCommand.PostExecuteException("no filter id");
        }
        return new FilterResult(id);
    }

    public static class FilterResult {
        private final String mFilterId;

        public FilterResult(String filterId) {
            mFilterId = filterId;
        }

        public String getFilterId() {
            return mFilterId;
        }
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "from")
        private final List<String> mFroms;
        @Param(method = HttpMethod.POST, name = "folder")
        private final long mFolderId;
        @Param(method = HttpMethod.POST, name = "mark_read")
        private final boolean mMarkRead;
        @Param(method = HttpMethod.POST, name = "apply_to")
        private final Long[] mApplyToFolders;

        public Params(MailboxContext mailboxContext, FilterParameters parameters) {
            super(mailboxContext);
            mFroms = parameters.getFroms();
            mFolderId = parameters.getFolderId();
            mMarkRead = parameters.isMarkAsRead();
            mApplyToFolders = parameters.getApplyToFolders();
        }

        @Override
        public boolean equals(Object o) {
            if (!super.equals(o)) return false;
            Params that = (Params) o;
            return mFolderId == that.mFolderId && mMarkRead == that.mMarkRead && mFroms.equals(that.mFroms)
                    && Arrays.equals(mApplyToFolders, that.mApplyToFolders);
        }

        @Override
        public int hashCode() {
            // The hash uses only the sender list, which equals also compares, so equal params hash
            // alike.
            return 31 * super.hashCode() + mFroms.hashCode();
        }
    }
}

/*
 * Reuses AddFilterCommand's request and response parsing under the "filters/update" path. It also
 * posts the id of the filter to change.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import ru.pelraro.fragments.mailbox.FilterParameters;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Changes an existing filter on the server; the OK data is an {@link AddFilterCommand.FilterResult}.
 */
@UrlPath(path = "filters/update")
public class UpdateFilterCommand extends AddFilterCommand {

    public UpdateFilterCommand(Context context, Params params) {
        super(context, params);
    }

    public static class Params extends AddFilterCommand.Params {
        @Param(method = HttpMethod.POST, name = "id")
        private final String mId;

        public Params(MailboxContext mailboxContext, FilterParameters parameters, String id) {
            super(mailboxContext, parameters);
            mId = id;
        }

        @Override
        public boolean equals(Object o) {
            // Equal only when the inherited params match and the ids are equal. The id must not be
            // null, because equals and hashCode call methods on it directly.
            return super.equals(o) && mId.equals(((Params) o).mId);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + mId.hashCode();
        }
    }
}

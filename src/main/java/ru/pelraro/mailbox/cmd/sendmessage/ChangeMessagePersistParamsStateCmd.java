/*
 * Updates the state of one send-parameter row and records its sending error message and, when one
 * is given, an error status id. request runs two updates on the same row: an ORMLite update of the
 * state column, whose affected-row count is returned, and a raw SQL update of the error columns.
 * The raw statement and its argument array are built from the same emptiness test on the status
 * id. Params is an immutable value holder whose equals and hashCode cover all four of its fields.
 */
package ru.pelraro.mailbox.cmd.sendmessage;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.SendMessagePersistParamsImpl;

public class ChangeMessagePersistParamsStateCmd extends DatabaseCommand2<ChangeMessagePersistParamsStateCmd.Params, SendMessagePersistParamsImpl, Long> {

    public ChangeMessagePersistParamsStateCmd(Context context, Params params) {
        super(context, SendMessagePersistParamsImpl.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> request(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        UpdateBuilder<SendMessagePersistParamsImpl, Long> updateBuilder = dao.updateBuilder();
        updateBuilder.where().idEq(getParams().getRowId());
        updateBuilder.updateColumnValue("state", getParams().getState());
        // res counts the rows whose state changed, and 0 means no row has the given id; the
        // response carries this count, not the count from the raw update below.
        int res = updateBuilder.update();
        // The arguments are built with the same emptiness test as the SQL, so there is one
        // argument for each placeholder; the row id is the last one, for the WHERE clause.
        String[] updateArgs = getUpdateArgs();
        // The error message column is always written, so with the two-argument Params constructor
        // it becomes null and any earlier error is cleared. Example: with status id "E1" and row 5
        // the statement is ... SET `sending_error_message`=?, `_id_error_status`=? WHERE `id`=?
        // with arguments (message, "E1", "5").
        dao.updateRaw(appendErrorStatus(new StringBuilder("UPDATE `").append("send_message_persist_parameters").append("` SET `").
                append("sending_error_message").append("`=?")).append(" WHERE `id`=?").toString(), updateArgs);
        return new AsyncDbHandler.CommonResponse<>(res);
    }

    /**
     * Adds the status column assignment only for a non-empty status id, so a null or empty one
     * leaves the stored status as it was.
     */
    private StringBuilder appendErrorStatus(StringBuilder sb) {
        if (!TextUtils.isEmpty(getParams().getIdStatus())) {
            sb = sb.append(", `").append("_id_error_status").append("`=?");
        }
        return sb;
    }

    /**
     * Returns two arguments without a status id and three with one; the order matches the
     * placeholders, and the row id is passed as its decimal string.
     */
    private String[] getUpdateArgs() {
        String rowId = String.valueOf(getParams().getRowId());
        return TextUtils.isEmpty(getParams().getIdStatus()) ? new String[]{getParams().getErrorMessage(), rowId} : new String[]{getParams().getErrorMessage(), getParams().getIdStatus(), rowId};
    }

    public static class Params {

        private final Long mRowId;
        private final SendMessageState mState;
        private final String mErrorMessage;
        private final String mIdStatus;

        /**
         * Shorthand for a pure state change: the error message and status id are null, so the raw
         * update clears the message and leaves the status untouched.
         */
        public Params(Long rowId, SendMessageState state) {
            this(rowId, state, null, null);
        }

        public Params(Long rowId, SendMessageState state, String errorMessage, String idStatus) {
            mRowId = rowId;
            mState = state;
            mErrorMessage = errorMessage;
            mIdStatus = idStatus;
        }

        public SendMessageState getState() {
            return mState;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }

        public Long getRowId() {
            return mRowId;
        }

        public String getIdStatus() {
            return mIdStatus;
        }

        /**
         * Two Params are equal when all four fields match, where null equals only null.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Params)) return false;
            Params params = (Params) o;
            return mState == params.mState && (mErrorMessage != null ? mErrorMessage.equals(params.mErrorMessage) : params.mErrorMessage == null)
                    && (mIdStatus != null ? mIdStatus.equals(params.mIdStatus) : params.mIdStatus == null)
                    && !(mRowId != null ? !mRowId.equals(params.mRowId) : params.mRowId != null);

        }

        /**
         * Combines the same four fields as equals with the usual 31 multiplier, so equal instances
         * produce equal hashes.
         */
        @Override
        public int hashCode() {
            int result = mState != null ? mState.hashCode() : 0;
            result = 31 * result + (mErrorMessage != null ? mErrorMessage.hashCode() : 0);
            result = 31 * result + (mIdStatus != null ? mIdStatus.hashCode() : 0);
            result = 31 * result + (mRowId != null ? mRowId.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Params{");
            sb.append("mState=").append(mState);
            sb.append(", mErrorMessage='").append(mErrorMessage).append('\'');
            sb.append(", mIdStatus='").append(mIdStatus).append('\'');
            sb.append(", mRowId=").append(mRowId);
            sb.append('}');
            return sb.toString();
        }
    }
}

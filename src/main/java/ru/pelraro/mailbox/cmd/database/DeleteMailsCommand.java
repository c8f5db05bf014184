/*
 * Deletes the mail push rows matching a Where and reports which rows were removed. The Where and
 * DAO passed to withWhere and withDao are also copied into a SelectQuery. Both must be set before
 * execution, so the select made before deletion sees the same rows.
 */
package ru.pelraro.mailbox.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import ru.pelraro.mailbox.cmd.SelectQuery;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.util.push.NewMailPush;

public final class DeleteMailsCommand extends DatabaseStatementCommand {

	private final SelectQuery queryHolder = new SelectQuery();

	@Override
	protected AsyncDbHandler.CommonResponse createResponse(StatementBuilder builder) throws SQLException {
		return executeDelete((DeleteBuilder) builder);
	}

	@Override
	protected StatementBuilder createStatementBuilder() {
		return createDeleteBuilder();
	}

	protected DeleteBuilder<NewMailPush, String> createDeleteBuilder() {
		return getDao().deleteBuilder();
	}

	@Override
	public DatabaseStatementCommand withWhere(Where where) {
		queryHolder.setWhere(where);
		return super.withWhere(where);
	}

	@Override
	public DatabaseStatementCommand withDao(Dao dao) {
		queryHolder.setDao(dao);
		return super.withDao(dao);
	}

	protected AsyncDbHandler.CommonResponse<NewMailPush, String> executeDelete(DeleteBuilder<NewMailPush, String> deleteBuilder) throws SQLException {
		// the matching rows are selected before deletion so they can be returned
		List<NewMailPush> list = queryHolder.select().getList();
		// The response carries the selected rows, or an empty list if the select gave null,
		// together with the count returned by the delete.
		return new AsyncDbHandler.CommonResponse<>(list == null ? Collections.<NewMailPush>emptyList() : list,
				getDao().delete(deleteBuilder.prepare()), null);
	}
}

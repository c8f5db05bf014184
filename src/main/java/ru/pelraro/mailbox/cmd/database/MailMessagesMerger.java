/*
 * Supplies the database side of merging a downloaded run of mail messages into the stored messages
 * of one account. Each subclass gives the base selection that decides which rows belong to its
 * list. The overridden DbMergerDelegate hooks fetch the stored range between two ids, count rows,
 * add, change and delete rows, and trim rows outside the range. Rows whose thread has a changed
 * representation are kept out of updates, and rows with certain change bits set are kept out of
 * deletions. Stored local state is carried over onto merged copies.
 */
package ru.pelraro.mailbox.cmd.database;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.IOUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.mailbox.content.ChangesBitmask;
import ru.pelraro.mailbox.content.DbMergerDelegate;
import ru.pelraro.mailbox.content.Identifier;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MailsMerger", logLevel = Level.V)
public abstract class MailMessagesMerger extends DbMergerDelegate {
	private static final Log log = Log.getLog(MailMessagesMerger.class);
	/**
	 * Ids of range rows that must not be overwritten. Each getRangeExcludingLocked call rebuilds
	 * it, and onElementChanged reads it, so it reflects the latest fetched range. It starts empty,
	 * so nothing is skipped before the first range.
	 */
	private Set<String> affectedIds = new HashSet<>();
	private final Dao<MailThreadRepresentation, Integer> threadRepresentationDao;
	private final Dao<MailThread, Integer> threadDao;
	private final String accountName;
	private final Dao<MailMessageContent, Integer> contentDao;

	public MailMessagesMerger(Dao<MailMessage, Integer> mailsDao, Dao<MailMessageContent, Integer> contentDao,
							  Dao<MailThreadRepresentation, Integer> threadRepresentationDao, Dao<MailThread, Integer> threadDao, String accountName) {
		super(mailsDao);
		this.threadRepresentationDao = threadRepresentationDao;
		this.threadDao = threadDao;
		this.accountName = accountName;
		this.contentDao = contentDao;
	}

	public String getAccountName() {
		return accountName;
	}

	@Override
	protected PreparedQuery prepareCorrespondingRangeQuery(QueryBuilder queryBuilder, Identifier top,
			Identifier bottom, List downloadedItems) throws SQLException {
		return buildRangeQuery(queryBuilder, (MailMessage) top, (MailMessage) bottom, downloadedItems);
	}

	protected PreparedQuery<MailMessage> buildRangeQuery(QueryBuilder<MailMessage, Integer> queryBuilder,
														 MailMessage top, MailMessage bottom, List<MailMessage> downloadedItems)
			throws SQLException {
		// Takes rows of the base selection and this account with ids from bottom to top inclusive,
		// highest id first; downloadedItems does not affect the query.
		return queryBuilder.orderBy("_id", false).where().raw(getBaseSelection().getStatement()).and().eq("account", accountName)
				.and().le("_id", top.getId()).and().ge("_id", bottom.getId()).prepare();
	}

	@Override
	public List getCorrespondingRange(Identifier top, Identifier bottom, List downloadedItems) {
		return getRangeExcludingLocked((MailMessage) top, (MailMessage) bottom, downloadedItems);
	}

	public List<MailMessage> getRangeExcludingLocked(MailMessage top, MailMessage bottom, List<MailMessage> downloadedItems) {
		List<MailMessage> merging = super.getCorrespondingRange(top, bottom, downloadedItems);
		// Recomputed for each range, so only the messages just fetched are checked against changed
		// threads.
		affectedIds = findUnmergeableIds(merging);
		return merging;
	}

	/**
	 * Returns the ids of the given messages whose thread has a representation row with nonzero
	 * changes. Two correlated subqueries do this. hasReferencedMail links a mail_thread row to the
	 * representation by id and to the outer message by _id. changedRepresentations keeps
	 * representations with changes != 0 for which such a thread exists. On SQLException the ids
	 * gathered so far are returned, so rows not collected stay changeable.
	 */
	private Set<String> findUnmergeableIds(List<MailMessage> mailsInRange) {
		Set<String> affectedIds = new HashSet<>();
		QueryBuilder<MailThread, Integer> hasReferencedMail = threadDao.queryBuilder();
		try {
			hasReferencedMail.where().raw(String.format("%s.%s = `%s`.`%s`", "mail_thread", "id",
					"mail_thread_representation", "mail_thread"))
					.and().raw(String.format("%s.%s = `%s`.`%s`", "mail_thread", "_id",
					"mail_message", "mail_thread_id"));
			// find all mails that have references to the threads
			// which have any kind of move or flags modification
			QueryBuilder<MailThreadRepresentation, Integer> changedRepresentations = threadRepresentationDao.queryBuilder();
			changedRepresentations.where().ne("changes", 0)
					.and().exists(hasReferencedMail);
			GenericRawResults<String[]> result = getDao().queryBuilder().selectColumns("_id").where()
					.in("_id", MailMessage.extractIds(mailsInRange))
					.and().exists(changedRepresentations).queryRaw();
			try {
				for (String[] val : result) {
					affectedIds.add(val[0]);
				}
			} finally {
				// The raw results hold an open cursor, so they are closed even if reading them
				// fails.
				IOUtils.closeQuietly(result);
			}
			if (!affectedIds.isEmpty()) {
				log.d("Mails with ids " + affectedIds + " will not be merged");
			}
		} catch (SQLException e) {
			log.e("Cannot select affected mails ids", e);
		}
		return affectedIds;
	}

	@Override
	public long getWholeDatasetSize() {
		long result;
		try {
			result = getDao().queryBuilder().where().raw(getBaseSelection().getStatement()).and()
					.eq("account", accountName).countOf();
		} catch (SQLException e) {
			log.e("Unable to query dataset", e);
			// Falls back to the parent's count when the count query fails.
			result = super.getWholeDatasetSize();
		}
		return result;
	}

	/**
	 * Each subclass supplies the condition that picks its list's rows; it is pasted as raw SQL
	 * into every range, count and removal query here.
	 */
	abstract Where<MailMessage, Integer> getBaseSelection() throws SQLException;

	/**
	 * Each notFlag clause is true when that bit of the changes column is clear. With changes = 20
	 * (16 + 4), 20 & 16 = 16, so notFlag16 is false and the row is kept out of removals; notFlag4
	 * is false as well.
	 */
	protected String notFlag16Clause() throws SQLException {
		Where<MailMessage, Integer> where = getDao().queryBuilder().where();
		where.raw("changes & " + 16 + " != " + 16);
		return where.getStatement();
	}

	protected String notFlag4Clause() throws SQLException {
		Where<MailMessage, Integer> where = getDao().queryBuilder().where();
		where.raw("changes & " + 4 + " != " + 4);
		return where.getStatement();
	}

	protected String notFlag256Clause() throws SQLException {
		Where<MailMessage, Integer> where = getDao().queryBuilder().where();
		where.raw("changes & " + 256 + " != " + 256);
		return where.getStatement();
	}

	@Override
	public int removeTop(Identifier farthest) {
		return removeTopElements((MailMessage) farthest);
	}

	/**
	 * Deletes stored rows above farthest: ids greater than its id, in the base selection and
	 * account, with none of change bits 16, 4 and 256 set. A null farthest removes the whole
	 * selection instead. Rows here are not also checked with hasLocalChanges. Failures are logged
	 * and return 0.
	 */
	public int removeTopElements(MailMessage farthest) {
		int removed = 0;
		try {
			log.d("removeTop element: " + farthest);
			if (farthest == null) {
				removed = removeAllElements();
			} else {
				List<MailMessage> toDelete = getDao().queryBuilder().orderBy("_id", false).where()
						.raw(getBaseSelection().getStatement()).and()
						.raw(notFlag16Clause()).and()
						.raw(notFlag4Clause()).and()
						.raw(notFlag256Clause()).and()
						.eq("account", accountName)
						.and().gt("_id", farthest.getId())
						.and().ne("_id", farthest.getId()).query();
				removed = deleteMessages(toDelete);
			}
		} catch (SQLException ex) {
			log.e("Unable to remove top", ex);
		}
		return removed;
	}

	/**
	 * Removes every row of the base selection and account that lacks change bits 16, 4 and 256 and
	 * for which hasLocalChanges is false; returns the deleted count, or 0 on failure.
	 */
	protected int removeAllElements() {
		int removed = 0;
		try {
			log.d("removeAll() selection:" + getBaseSelection().getStatement());
			List<MailMessage> toDelete = getDao().queryBuilder().where().raw(getBaseSelection().getStatement()).and()
					.raw(notFlag16Clause()).and()
					.raw(notFlag4Clause()).and()
					.raw(notFlag256Clause()).and()
					.eq("account", accountName).query();
			List<MailMessage> resultedToDelete = new ArrayList<>();
			for (MailMessage message : toDelete) {
				if (!hasLocalChanges(message)) {
					resultedToDelete.add(message);
				}
			}
			removed = deleteMessages(resultedToDelete);
		} catch (SQLException e) {
			log.e("Unable to remove all", e);
		}
		return removed;
	}

	@Override
	public int removeBottom(Identifier nearest) {
		return removeBottomElements((MailMessage) nearest);
	}

	/**
	 * Works like removeTopElements but for rows below nearest (smaller ids), and a candidate is
	 * also kept when hasLocalChanges is true.
	 */
	public int removeBottomElements(MailMessage nearest) {
		int removed = 0;
		try {
			log.d("removeBottom element: " + nearest);
			if (nearest == null) {
				removed = removeAllElements();
			} else {
				List<MailMessage> toDelete = getDao().queryBuilder().orderBy("_id", false).where()
						.raw(getBaseSelection().getStatement()).and()
						.raw(notFlag16Clause()).and()
						.raw(notFlag4Clause()).and()
						.raw(notFlag256Clause()).and()
						.eq("account", accountName)
						.and().lt("_id", nearest.getId())
						.and().ne("_id", nearest.getId()).query();
				List<MailMessage> resultedToDelete = new ArrayList<>();
				for (MailMessage message : toDelete) {
					if (!hasLocalChanges(message)) {
						resultedToDelete.add(message);
					}
				}
				removed = deleteMessages(resultedToDelete);
			}
		} catch (SQLException ex) {
			log.e("Unable to remove bottom", ex);
		}
		return removed;
	}

	/**
	 * Every deletion in this class passes through this protected method, so an override changes
	 * all of them.
	 */
	protected int deleteMessages(List<MailMessage> toDelete) throws SQLException {
		return getDao().delete(toDelete);
	}

	@Override
	public boolean hasElement(Identifier element) {
		return hasElement((MailMessage) element);
	}

	/**
	 * True when a row with this id exists for this account. A query failure is logged and reads as
	 * false, which in addElement means the failed insert is dropped.
	 */
	public boolean hasElement(MailMessage element) {
		log.v("hasElement " + element);
		boolean result = false;
		try {
			QueryBuilder<MailMessage, Integer> listBuilder = getDao().queryBuilder();
			listBuilder.where().eq("_id", element.getId()).and().eq("account", accountName);
			List<MailMessage> l = listBuilder.query();
			result = l.size() != 0;
		} catch (SQLException ex) {
			log.e("Unable to query element", ex);
		}
		return result;
	}

	@Override
	public void onElementsDeleted(List elementsToDelete, int pos) {
		// Messages with local changes stay in the table, and the rest are deleted by id within
		// this account. mRemoved still grows by the size of the whole list passed in.
		List<String> resultedToDeleteIds = new ArrayList<>();
		for (MailMessage message : (List<MailMessage>) elementsToDelete) {
			if (!hasLocalChanges(message)) {
				log.v("hasMoveLocalChanges id=" + message.getId());
				resultedToDeleteIds.add(message.getId());
			}
			log.d("onElementsDeleted: " + message);
		}
		try {
			log.d("onElementsDeleted : " + Arrays.toString(elementsToDelete.toArray()));
			log.d("onElementsDeleted filtered: " + Arrays.toString(resultedToDeleteIds.toArray()));
			deleteMessages(getDao().queryBuilder().where().in("_id", resultedToDeleteIds)
					.and().eq("account", accountName).query());
			mRemoved += elementsToDelete.size();
		} catch (SQLException ex) {
			log.e("Unable to delete messages", ex);
		}
	}

	/**
	 * A zero bitmask returns false at once. Otherwise the message counts as locally changed when
	 * ChangesBitmask reports bit 2, 4 or 8, the same bits restoreLocalChanges uses to keep the
	 * stored folder.
	 */
	protected boolean hasLocalChanges(MailMessage message) {
		boolean result = false;
		if (message.getLocalChangesBitmask() != 0) {
			ChangesBitmask changesBitmask = new ChangesBitmask.Builder(message.getLocalChangesBitmask()).build();
			result = changesBitmask.getBit(2)
					|| changesBitmask.getBit(4)
					|| changesBitmask.getBit(8);
		}
		return result;
	}

	@Override
	public void onElementChanged(Identifier newMessage, Identifier oldMessage, int pos) {
		onElementChanged((MailMessage) newMessage, (MailMessage) oldMessage, pos);
	}

	public void onElementChanged(MailMessage newMessage, MailMessage oldMessage, int pos) {
		log.d("onElementChanged new: " + newMessage);
		log.d("onElementChanged old: " + oldMessage);
		// Messages whose thread had a changed representation in the last fetched range keep their
		// stored version, because the parent merge is skipped for them.
		if (!affectedIds.contains(newMessage.getId())) {
			super.onElementChanged(newMessage, oldMessage, pos);
		}

	}

	@Override
	public void mapFrom(Object to, Object from) {
		mergeMessage((MailMessage) to, (MailMessage) from);
	}

	/**
	 * The second argument is the object modified. Values from stored are saved,
	 * stored.mapFrom(downloaded, stored) rewrites it, and the saved values are put back.
	 * hasContent and generatedId always come from the stored row; thread id and snippet come from
	 * it only when the merged value is null or empty.
	 */
	public void mergeMessage(MailMessage downloaded, MailMessage stored) {
		boolean hasContent = stored.hasContent();
		int generatedId = stored.getGeneratedId();
		String mailThreadId = stored.getMailThreadId();
		String snippet = stored.getSnippet();
		// Snapshot taken before mapFrom, which may overwrite these fields.
		LocalChanges localChanges = new LocalChanges(stored.getLocalChangesBitmask(), stored.getFolderId(), stored.isFlagged(), stored.isUnread());
		stored.mapFrom(downloaded, stored);
		stored.setHasContent(hasContent);
		stored.setGeneratedId(generatedId);
		if (stored.getMailThreadId() == null) {
			stored.setMailThreadId(mailThreadId);
		}
		if (TextUtils.isEmpty(stored.getSnippet())) {
			stored.setSnippet(snippet);
		}
		// Nothing is restored when there were no local changes; the merged values stand.
		if (localChanges.getBitmask() != 0) {
			restoreLocalChanges(stored, localChanges);
		}
	}

	/**
	 * Puts back the stored bitmask and, bit by bit, the stored values. If only ChangesBitmask bits
	 * 0 and 1 are set, unread and flagged keep their stored values and the folder comes from the
	 * merge. Any of bits 2, 4 or 8 also keeps the stored folder id.
	 */
	private void restoreLocalChanges(MailMessage result, LocalChanges localChanges) {
		log.d("saveLocalChanges");
		result.setLocalChangesBitmask(localChanges.getBitmask());
		ChangesBitmask bits = new ChangesBitmask.Builder(localChanges.getBitmask()).build();
		if (bits.getBit(0)) {
			result.setUnread(localChanges.isUnread());
		}
		if (bits.getBit(1)) {
			result.setFlagged(localChanges.isFlagged());
		}

		if (bits.getBit(2)
				|| bits.getBit(4)
				|| bits.getBit(8)) {
			// save folder moved after move operation
			log.d("saveLocalChanges ChangesBitmask.SPAM_NOSPAM_BIT_INDEX) "
					+ "|| bits.getBit(ChangesBitmask.MOVE_BIT_INDEX " +
					"|| bits.getBit(ChangesBitmask.UNSUBSCRIBE_BIT_INDEX)");
			result.setFolderId(localChanges.getFolderId());
		}
	}

	@Override
	public void onElementAdded(Identifier element, int pos) {
		addElement((MailMessage) element, pos);
	}

	public void addElement(MailMessage element, int pos) {
		try {
			// hasContent reflects whether a content row with this id exists for the account; a
			// failure in that check also goes to the catch below.
			element.setHasContent(hasContentInDb(element));
			getDao().create(element);
			mAdded++;
			log.d("onElementAdded : " + element);
		} catch (SQLException ex) {
			String message = "unable to insert " + element + ", element.getId ==" +
					element.getId() + ",account = " + element.getAccountName();
			log.v(message, ex);
			// A failed insert becomes an update only when the row already exists; otherwise the
			// element is dropped and mAdded is not incremented.
			if (hasElement(element)) {
				updateExisting(element, pos);
			}
		}
	}

	/**
	 * Selects only the id column, since only whether a row exists is used.
	 */
	private boolean hasContentInDb(MailMessage element) throws SQLException {
		List<MailMessageContent> emailList = contentDao.queryBuilder()
				.selectColumns("id")
				.where()
				.eq("_id", element.getId()).and()
				.eq("account", accountName)
				.query();
		return emailList != null && !emailList.isEmpty();
	}

	private void updateExisting(MailMessage element, int pos) {
		try {
			MailMessage existingElement = (MailMessage) getDao().queryBuilder().where().eq("_id", element.getId())
					.and().eq("account", accountName).queryForFirst();

			if (existingElement != null) {
				log.d("Updating message with local changes: " + existingElement.getLocalChangesBitmask()
						+ " to changes: " + element.getLocalChangesBitmask());
				// Routed through onElementChanged, so rows reached through a failed insert still
				// get the changed-thread check.
				onElementChanged(element, existingElement, pos);
			}

		} catch (SQLException ex) {
			String message = "unable to update " + element + ", element.getId ==" +
					element.getId() + ",account = " + element.getAccountName();
			log.e(message, ex);
		}
	}

	/**
	 * Immutable copy of the stored message's local-change state, held across mapFrom in
	 * mergeMessage.
	 */
	private static class LocalChanges {
		private final int bitmask;
		private final long folderId;
		private final boolean flagged;
		private final boolean unread;

		public LocalChanges(int bitmask, long folderId, boolean flagged, boolean unread) {
			this.bitmask = bitmask;
			this.folderId = folderId;
			this.flagged = flagged;
			this.unread = unread;
		}

		public int getBitmask() {
			return bitmask;
		}

		public long getFolderId() {
			return folderId;
		}

		public boolean isFlagged() {
			return flagged;
		}

		public boolean isUnread() {
			return unread;
		}
	}
}

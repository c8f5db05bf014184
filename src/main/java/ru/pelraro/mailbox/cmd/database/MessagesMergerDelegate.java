/*
 * Adapts MailMessagesMerger to one folder: the stored side of the merge is every mail row whose
 * folder matches, and each hook forwards to a base method. The three removal conditions map to the
 * base's flag clauses, and a message with local changes is kept through the merge.
 */
package ru.pelraro.mailbox.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MailThreadRepresentation;

/**
 * The mails merger for one folder of an account, under the names its observable subclasses use.
 */
abstract class MessagesMergerDelegate extends MailMessagesMerger {

    private final Long mFolderId;

    MessagesMergerDelegate(Dao<MailMessage, Integer> messageDao, Dao<MailMessageContent, Integer> contentDao,
                           Dao<MailThreadRepresentation, Integer> representationDao, Dao<MailThread, Integer> threadDao,
                           String account, Long folderId) {
        super(messageDao, contentDao, representationDao, threadDao, account);
        mFolderId = folderId;
    }

    @Override
    @SuppressWarnings("unchecked")
    Where<MailMessage, Integer> getBaseSelection() throws SQLException {
        Where<MailMessage, Integer> where = getDao().queryBuilder().where();
        // Only the folder column is tested here, by its field-name string; the account is kept
        // separately and returned by getAccount.
        return where.eq("mFolder", mFolderId);
    }

    /**
     * Returns the same Where as getBaseSelection, under the other name.
     */
    Where<MailMessage, Integer> getBaseWhere() throws SQLException {
        return getBaseSelection();
    }

    public String getAccount() {
        return getAccountName();
    }

    /**
     * In order, the three conditions map to the base's notFlag16Clause, notFlag4Clause and
     * notFlag256Clause.
     */
    protected String firstRemovalCondition() throws SQLException {
        return notFlag16Clause();
    }

    protected String secondRemovalCondition() throws SQLException {
        return notFlag4Clause();
    }

    protected String thirdRemovalCondition() throws SQLException {
        return notFlag256Clause();
    }

    protected int removeAllMessages() {
        return removeAllElements();
    }

    /**
     * A message with local changes is kept, so a local mark or move that has not been sent yet
     * survives the merge.
     */
    protected boolean shouldKeep(MailMessage message) {
        return hasLocalChanges(message);
    }

    protected int removeMessages(List<MailMessage> messages) throws SQLException {
        return deleteMessages(messages);
    }

    /**
     * Additions and changes pass the merge position to the base element hooks unchanged.
     */
    public void onMessageAdded(MailMessage message, int position) {
        addElement(message, position);
    }

    public void onMessageChanged(MailMessage fromServer, MailMessage stored, int position) {
        onElementChanged(fromServer, stored, position);
    }
}

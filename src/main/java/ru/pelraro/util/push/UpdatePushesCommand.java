/*
 * Brings stored new-mail pushes up to date with their folders for one profile, using a chain of
 * child commands where each callback starts the next step. The constructor starts the chain.
 * First, the incoming pushes are grouped with folders, and that list is kept for
 * getDeletedEntities. Next, every push stored for the profile is loaded and grouped the same way
 * into mPushes. Finally, each pair still missing a folder is synced through the nested commands,
 * which write the found folder back into mPushes, and the command then reports OK.
 */
package ru.pelraro.util.push;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;

import java.util.Collections;
import java.util.List;

import ru.pelraro.PushFilterKey;
import ru.pelraro.mailbox.cmd.BaseCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.DbQueryParams;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.SyncCommand;
import ru.pelraro.mailbox.cmd.database.GetAnyAccessAllowedFolderCommand;
import ru.pelraro.mailbox.cmd.database.GetPushDbCommandInProfile;
import ru.pelraro.mailbox.cmd.database.GroupPushAndFoldersCommand;
import ru.pelraro.mailbox.cmd.database.PushDbCommandBase;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.RequestCommand;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

public class UpdatePushesCommand extends BaseCommand {
    private final Context mContext;
    private final String mProfile;
    /**
     * Stays null until the grouping of stored pushes finishes. RefreshPushInFoldersCommand
     * receives this same list and replaces entries in it by index, so getPushes shows those
     * updates.
     */
    private List<Entity.FolderAndPush> mPushes;
    /**
     * Holds the grouping of the pushes passed to the constructor. It stays null until the first
     * callback runs, so both getters return null before the chain has reached that point.
     */
    private List<Entity.FolderAndPush> mDeletedEntities;

    public UpdatePushesCommand(Context context, String profile, List<NewMailPush> pushes) {
        mContext = context;
        mProfile = profile;
        // Starting the chain here means a caller only has to schedule the command. The callbacks
        // then run every later step in order.
        startGroupingPushes(pushes);
    }

    public List<Entity.FolderAndPush> getDeletedEntities() {
        return mDeletedEntities;
    }

    public List<Entity.FolderAndPush> getPushes() {
        return mPushes;
    }

    private void startGroupingPushes(List<NewMailPush> newMailPushes) {
        GroupPushAndFoldersCommand.Params params = new GroupPushAndFoldersCommand.Params(newMailPushes, mProfile);
        addCommand(new GroupPushAndFoldersCommand(mContext, params), new Callback<GroupPushAndFoldersCommand, AsyncDbHandler.CommonResponse<MailBoxFolder, Long>>() {
            @Override
            public void onCommandComplete(Scheduler scheduler, GroupPushAndFoldersCommand command, AsyncDbHandler.CommonResponse<MailBoxFolder, Long> result) {
                if (result != null && result.getObj() != null) {
                    // The unchecked cast relies on the grouping command putting a List of
                    // FolderAndPush pairs into getObj.
                    mDeletedEntities = (List<Entity.FolderAndPush>) result.getObj();
                } else {
                    // An empty list is the fallback for a null response or a null payload, so the
                    // getter is not null once this step has run.
                    mDeletedEntities = Collections.emptyList();
                }

                // Loading from the database only starts after this first grouping completes, which
                // keeps the steps strictly sequential.
                loadPushesFromDb();
            }
        });
    }

    private void loadPushesFromDb() {
        PushDbCommandBase.Params params = new PushDbCommandBase.Params(mProfile);
        DbQueryParams queryParams = new DbQueryParams();
        addCommand(new GetPushDbCommandInProfile(mContext, params, queryParams),
                new Callback<GetPushDbCommandInProfile<QueryBuilder<NewMailPush, String>>, AsyncDbHandler.CommonResponse<NewMailPush, String>>() {
                    @Override
                    public void onCommandComplete(Scheduler scheduler, GetPushDbCommandInProfile<QueryBuilder<NewMailPush, String>> tGetPushDbCommandInProfile, AsyncDbHandler.CommonResponse<NewMailPush, String> response) {
                        if (response != null) {
                            List<NewMailPush> pushes = response.getList();
                            startGroupingDbPushes(pushes);
                        } else {
                            // With no response, grouping is skipped and the chain goes straight to
                            // the refresh with an empty list, so the command still finishes with
                            // OK.
                            mPushes = Collections.emptyList();
                            refreshPushInFolders();
                        }
                    }
                });
    }

    private void startGroupingDbPushes(List<NewMailPush> newMailPushes) {
        GroupPushAndFoldersCommand.Params params = new GroupPushAndFoldersCommand.Params(newMailPushes, mProfile);
        addCommand(new GroupPushAndFoldersCommand(mContext, params), new Callback<GroupPushAndFoldersCommand, AsyncDbHandler.CommonResponse<MailBoxFolder, Long>>() {
            @Override
            public void onCommandComplete(Scheduler scheduler, GroupPushAndFoldersCommand command, AsyncDbHandler.CommonResponse<MailBoxFolder, Long> result) {
                if (result != null && result.getObj() != null) {
                    mPushes = (List<Entity.FolderAndPush>) result.getObj();
                } else {
                    mPushes = Collections.emptyList();
                }
                refreshPushInFolders();
            }
        });
    }

    private void refreshPushInFolders() {
        // The list is passed by reference. Replacements made inside RefreshPushInFoldersCommand
        // land directly in mPushes.
        addCommand(new RefreshPushInFoldersCommand(mContext, mPushes), new Callback<RefreshPushInFoldersCommand, Object>() {
            @Override
            public void onCommandComplete(Scheduler scheduler, RefreshPushInFoldersCommand refreshPushInFoldersCommand, Object result) {
                // OK is set whatever the refresh produced. Per-push failures only leave that
                // pair's folder null.
                setResult(new CommandStatus.OK<>());
            }
        });
    }

    /**
     * For a single push, requests a background sync of the push's folder. If that folder is
     * denied, it syncs another allowed folder instead. It then groups the push with folders again
     * and reports the first pair's folder as the OK payload.
     */
    private static class CheckNewPushesCommand extends BaseCommand {

        private final CommonDataManager mDataManager;
        private final Context mContext;
        private final PushFilterKey mSyncCommandBuilder;
        private final NewMailPush mMessage;

        public CheckNewPushesCommand(Context context, NewMailPush message) {
            // Keeps the application context rather than the caller's, because this command
            // outlives the constructor call through its callbacks.
            mContext = context.getApplicationContext();
            mMessage = message;
            mDataManager = CommonDataManager.from(mContext);
            mSyncCommandBuilder = PushFilterKey.from(mContext).withInitiator(RequestInitiator.BACKGROUND);
            startSyncMessage();
        }

        @SuppressWarnings("unchecked")
        private void startSyncMessage() {
            final MailboxContext mailboxContext = mDataManager.getMailboxContext();

            // Builds the first sync request for the folder id carried by the push.
            LoadMailsParams<Long> params = new LoadMailsParams<>(mailboxContext, mMessage.getFolderId(), 0, 60);
            SyncCommand syncCommand = mSyncCommandBuilder.create(params);
            addCommand(RequestCommand.createRequest(mContext, mailboxContext, syncCommand), new Callback<RequestCommand, Object>() {
                @Override
                public void onCommandComplete(Scheduler scheduler, RequestCommand requestCommand, Object responseStatus) {

                    // The push folder is not accessible, so sync any folder that is
                    if (responseStatus instanceof CommandStatus.FOLDER_ACCESS_DENIED) {
                        retrieveAnyOpenFolderId();
                    } else {
                        groupPushFolder();
                    }
                }
            });
        }

        private void retrieveAnyOpenFolderId() {
            addCommand(new GetAnyAccessAllowedFolderCommand(mContext, mMessage.getProfileId()),
                    new Callback<GetAnyAccessAllowedFolderCommand, AsyncDbHandler.CommonResponse<MailBoxFolder, Integer>>() {
                        @Override
                        public void onCommandComplete(Scheduler scheduler, GetAnyAccessAllowedFolderCommand command, AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> result) {
                            if (result != null && result.getItem() != null) {
                                startDeniedSyncMessage(result.getItem().getId());
                            } else {
                                // When no allowed folder comes back, folder id 0 is synced
                                // instead.
                                startDeniedSyncMessage(0);
                            }
                        }
                    });
        }

        @SuppressWarnings("unchecked")
        private void startDeniedSyncMessage(long folderId) {
            final MailboxContext mailboxContext = mDataManager.getMailboxContext();

            // Unlike the first sync, this request passes 0 in both trailing arguments.
            LoadMailsParams<Long> params = new LoadMailsParams<>(mailboxContext, folderId, 0, 0);
            SyncCommand syncCommand = mSyncCommandBuilder.create(params);
            addCommand(RequestCommand.createRequest(mContext, mailboxContext, syncCommand), new Callback<RequestCommand, Object>() {
                @Override
                public void onCommandComplete(Scheduler scheduler, RequestCommand requestCommand, Object responseStatus) {
                    // The push is regrouped whatever this second sync returned.
                    groupPushFolder();
                }
            });
        }

        private void groupPushFolder() {
            GroupPushAndFoldersCommand.Params params =
                    new GroupPushAndFoldersCommand.Params(Collections.singletonList(mMessage), mMessage.getProfileId());
            addCommand(new GroupPushAndFoldersCommand(mContext, params), new Callback<GroupPushAndFoldersCommand, AsyncDbHandler.CommonResponse<MailBoxFolder, Long>>() {
                @Override
                public void onCommandComplete(Scheduler scheduler, GroupPushAndFoldersCommand command, AsyncDbHandler.CommonResponse<MailBoxFolder, Long> result) {
                    // A null result, or a null or empty list, leaves setResult uncalled here. The
                    // callback then sees no OK status, and the pair keeps its null folder.
                    if (result != null) {
                        List<Entity.FolderAndPush> folderAndPushes = (List<Entity.FolderAndPush>) result.getObj();
                        if (folderAndPushes != null && !folderAndPushes.isEmpty()) {
                            // Only the folder of the first pair is reported, because the grouping
                            // input is this one push.
                            setResult(new CommandStatus.OK<>(folderAndPushes.get(0).getFolder()));
                        }
                    }
                }
            });
        }
    }

    /**
     * The constructor scans the pairs and, for each one whose folder is null, adds a
     * CheckNewPushesCommand with a callback that remembers the pair's index. Pairs that already
     * have a folder are left alone.
     */
    private static class RefreshPushInFoldersCommand extends BaseCommand {

        private final Context mContext;

        public RefreshPushInFoldersCommand(Context context, List<Entity.FolderAndPush> pushes) {
            mContext = context;
            // The index p travels with each callback, so the result is written back to the slot
            // the pair came from. This holds even when checks finish out of order.
            for (int p = 0; p < pushes.size(); p++) {
                Entity.FolderAndPush push = pushes.get(p);
                if (push.getFolder() == null) {
                    addCommand(new CheckNewPushesCommand(mContext, push.getPush()), new CheckNewPushesCommandCallback(push, pushes, p));
                }
            }
        }

        private static class CheckNewPushesCommandCallback implements Callback {

            private final List<Entity.FolderAndPush> mNewPushes;
            private final Entity.FolderAndPush mPush;
            private final int mIndex;

            public CheckNewPushesCommandCallback(Entity.FolderAndPush push, List<Entity.FolderAndPush> newPushes, int index) {
                mPush = push;
                mNewPushes = newPushes;
                mIndex = index;
            }

            @Override
            public void onCommandComplete(Scheduler scheduler, Command command, Object result) {
                // Only an OK status carrying a MailBoxFolder replaces the pair. Any other result
                // leaves the original entry, with its null folder, in place.
                if (result instanceof CommandStatus.OK && ((CommandStatus.OK) result).getData() instanceof MailBoxFolder) {
                    MailBoxFolder folder = (MailBoxFolder) ((CommandStatus.OK) result).getData();
                    // The replacement keeps the original push and pairs it with the found folder,
                    // writing into the list shared with the outer command.
                    mNewPushes.set(mIndex, new Entity.FolderAndPush(folder, mPush.getPush()));
                }
            }
        }
    }
}

/*
 * Turns a list of picked items into one mail operation. getEntity decides the kind of all items
 * from the first one alone, and createFactory collects each item's id. The result feeds either an
 * operation builder (moveToBin) or a dialog added to the target fragment's manager with a request
 * code, so the outcome is delivered back to mTarget. Every entry point does nothing while the
 * fragment has no fragment manager. Each dialog is tagged with its class's simple name, which
 * closeMoveDialog relies on to find the move dialog again.
 */
package ru.pelraro.fragments.mailbox;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.ctrl.dialogs.EntityAction;
import ru.pelraro.ctrl.dialogs.MarkNoSpamCompleteDialog;
import ru.pelraro.ctrl.dialogs.MarkSpamUndoDialog;
import ru.pelraro.ctrl.dialogs.MarkWithMetaThreadsDialog;
import ru.pelraro.ctrl.dialogs.MoveUndoDialog;
import ru.pelraro.ctrl.dialogs.WaitForActionDialogComplereFactory;
import ru.pelraro.ctrl.dialogs.DialogResultHandler;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailEditorFactory;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.ImmediatelyMailboxContextOperationImpl;
import ru.pelraro.mailbox.content.impl.MoveTrashOperation;
import ru.pelraro.mailbox.content.impl.RemoveFromTrashOperation;
import ru.pelraro.ui.RequestCode;

/**
 * Runs the operations of a mail list on the items the user picked (selection or a quick action):
 * each one through its dialog, whose result comes back to the list with the undo.
 */
public class EditModeController {

    /**
     * This is the fragment that owns the list. Its fragment manager hosts the dialogs, and it
     * receives their results through the request codes.
     */
    private final Fragment mTarget;

    public EditModeController(Fragment target) {
        mTarget = target;
    }

    /**
     * An editor factory for items of one kind: message ids, thread ids, or the folder ids of
     * meta-threads.
     */
    public static EditorFactory createEditorFactory(EntityAction.Entity entity, List<String> ids) {
        // The ids are copied into an array in list order. An empty list gives an empty array.
        return new MailEditorFactory(entity, ids.toArray(new String[ids.size()]));
    }

    /**
     * Moves the items to the trash; in the trash they are deleted for good.
     */
    public void moveToBin(List<?> items) {
        // When the fragment is detached there is no manager to show the progress on, so the action
        // is dropped.
        if (mTarget.getFragmentManager() == null) {
            return;
        }
        EntityAction.Entity entity = getEntity(items);
        // The current folder decides the operation. In the trash it is RemoveFromTrashOperation
        // with the REMOVE_FROM_TRASH code. Anywhere else it is MoveTrashOperation with the REMOVE
        // code. Both codes are made for the entity, so the result tells the list which kind of
        // item was acted on.
        boolean inTrash = MailBoxFolder.isTrash(CommonDataManager.from(mTarget.getContext()).getCurrentFolderId());
        ImmediatelyMailboxContextOperationImpl.Builder<?> builder = inTrash
                ? new RemoveFromTrashOperation.Builder() : new MoveTrashOperation.Builder();
        builder.setTarget(mTarget, (inTrash ? EntityAction.REMOVE_FROM_TRASH : EntityAction.REMOVE).getCode(entity))
                .setEditorFactory(createFactory(entity, items))
                .setProvider(new MailsUndoStringProvider(items.size()))
                .setDialogFactory(new WaitForActionDialogComplereFactory())
                .setFragmentManager(mTarget.getFragmentManager())
                .build()
                .submit();
    }

    public void move(long folderId, List<?> items) {
        EntityAction.Entity entity = getEntity(items);
        // This uses the same REMOVE code per entity as a move to the trash from another folder.
        // The manager check is done inside show, not here.
        show(MoveUndoDialog.newInstance(folderId, createFactory(entity, items), new MailsUndoStringProvider(items.size()), null),
                EntityAction.REMOVE.getCode(entity));
    }

    /**
     * A move dialog reports as soon as its move starts and leaves its closing to the list: the
     * list calls this when the result has come.
     */
    public void closeMoveDialog() {
        // The manager is null while detached. The lookup by simple name matches the tag that show
        // gives to every dialog.
        Fragment dialog = mTarget.getFragmentManager() == null ? null
                : mTarget.getFragmentManager().findFragmentByTag(MoveUndoDialog.class.getSimpleName());
        // The check is also false when no such dialog is found, so a missing dialog is simply
        // ignored.
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    public void spam(List<?> items) {
        EntityAction.Entity entity = getEntity(items);
        show(MarkSpamUndoDialog.newInstance(createFactory(entity, items), new MailsUndoStringProvider(items.size()), null),
                EntityAction.SPAM.getCode(entity));
    }

    public void unspam(List<?> items) {
        // Unlike spam, the request code here is the fixed RequestCode.UNSPAM, whatever the entity.
        show(MarkNoSpamCompleteDialog.newInstance(createFactory(getEntity(items), items),
                new MailsUndoStringProvider(items.size()), null), RequestCode.UNSPAM);
    }

    /**
     * The user confirms a mark first, since it may touch whole meta-threads.
     */
    public void mark(MarkOperation operation, List<?> items) {
        // The count selects the plural form and also fills the message. For example, three items
        // give the plural text for 3, formatted with 3.
        String message = mTarget.getResources().getQuantityString(R.plurals.mark_items_confirmation, items.size(), items.size());
        show(MarkWithMetaThreadsDialog.newInstance(message, createFactory(getEntity(items), items), operation),
                RequestCode.MARK_WITH_META_THREADS);
    }

    private void show(DialogResultHandler dialog, RequestCode requestCode) {
        if (mTarget.getFragmentManager() == null) {
            return;
        }
        dialog.setTarget(mTarget, requestCode);
        // commitAllowingStateLoss lets the dialog be added even after the fragment's state was
        // saved. A dialog added that late can be lost if the activity is recreated.
        mTarget.getFragmentManager().beginTransaction().add(dialog, dialog.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * Items of other types are skipped, so the id list can be shorter than the item list. The
     * entity chosen from the first item applies to every id.
     */
    private static EditorFactory createFactory(EntityAction.Entity entity, List<?> items) {
        List<String> ids = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof MailMessage) {
                ids.add(((MailMessage) item).getId());
            } else if (item instanceof MailThreadRepresentation) {
                ids.add(((MailThreadRepresentation) item).getMailThreadId());
            } else if (item instanceof MetaThread) {
                // A meta-thread is identified by its folder id, turned into text.
                ids.add(String.valueOf(((MetaThread) item).getFolderId()));
            }
        }
        return createEditorFactory(entity, ids);
    }

    private static EntityAction.Entity getEntity(List<?> items) {
        // An empty list is treated as messages. Any first item that is neither a thread nor a
        // meta-thread also gives MESSAGE.
        Object first = items.isEmpty() ? null : items.get(0);
        if (first instanceof MailThreadRepresentation) {
            return EntityAction.Entity.THREAD;
        } else if (first instanceof MetaThread) {
            return EntityAction.Entity.META_THREAD;
        }
        return EntityAction.Entity.MESSAGE;
    }
}

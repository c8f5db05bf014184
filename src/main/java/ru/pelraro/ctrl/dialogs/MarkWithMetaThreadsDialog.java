/*
 * Confirmation dialog for a mark operation that carries the caller's message and MarkOperation in
 * its arguments. On submit it opens MarkWithMetaThreadsCompleteDialog with the same editor factory
 * and operation, aimed at this dialog's target fragment.
 */
package ru.pelraro.ctrl.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.my.mail.R;

import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.ui.RequestCode;

public class MarkWithMetaThreadsDialog extends ConfirmationDialog {

    public static MarkWithMetaThreadsDialog newInstance(@NonNull String message,
                                                        @NonNull EditorFactory editorFactory,
                                                        MarkOperation operation) {
        MarkWithMetaThreadsDialog f = new MarkWithMetaThreadsDialog();
        f.setArguments(buildArguments(message, editorFactory, operation));
        return f;
    }

    /**
     * The message and operation sit under their own keys beside the builder's title and editor
     * factory; getMessage and getOperation read the same keys, so renaming one side breaks the
     * other.
     */
    private static Bundle buildArguments(String message, EditorFactory editorFactory, MarkOperation operation) {
        Bundle args = argumentsBuilder()
                .setTitle(R.string.mapp_mark_dialog_title)
                .setEditorFactory(editorFactory)
                .build();
        args.putString("extra_message", message);
        args.putSerializable("extra_operation", operation);
        return args;
    }

    @Override
    protected String getMessage() {
        return getArguments().getString("extra_message");
    }

    private MarkOperation getOperation() {
        // Returns null if the arguments were built with a null operation, since newInstance does
        // not require one.
        return (MarkOperation) getArguments().getSerializable("extra_operation");
    }

    @Override
    public boolean isOptionEnabled() {
        return false;
    }

    @Override
    protected void submitInternal() {
        MoveCompleteDialog completeDialog = MarkWithMetaThreadsCompleteDialog.newInstance(getEditorFactory(), getOperation());
        // Unlike the spam confirmation, the request code is fixed to
        // RequestCode.MARK_WITH_META_THREADS rather than derived from this dialog's request code
        // parameter.
        completeDialog.setTarget(getTargetFragment(), RequestCode.MARK_WITH_META_THREADS);
        getFragmentManager().beginTransaction().add(completeDialog, "MarkWithMetaThreadsComplete").commitAllowingStateLoss();
    }
}

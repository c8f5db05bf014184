/*
 * Base access event for dialogs whose action can be undone. access asks the subclass for the
 * Undoable and keeps it. onUndoPrepared passes that Undoable, the message and the sound to the
 * fragment's UndoCallback through handleAction; onUndoCancelled reports onUndoDone and ends the
 * event. On command completion the event stores itself in the detachable store, dismisses the
 * dialog, detaches and sends RESULT_OK with the editor factory and the store id.
 */
package ru.pelraro.ctrl.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelraro.fragments.mailbox.AccessEventHandler;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.UndoCallback;
import ru.pelraro.mailbox.cmd.UndoPreparedListener;
import ru.pelraro.mailbox.cmd.Undoable;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegateFactory;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.TransitionAccessEvent;
import ru.pelraro.sound.Sound;
import ru.pelraro.util.DetachableRegistry;

public abstract class UndoableDialogAccessEvent<T extends DialogFragment & AccessEventHandler & AccessibilityErrorDelegateFactory>
        extends TransitionAccessEvent<T, UndoCallback> implements UndoPreparedListener {

    private static final long serialVersionUID = 2405211726753899154L;

    /**
     * Transient, so it is lost if the event is serialized; it is set only by access.
     */
    private transient Undoable mUndoable;
    private final UndoPreparedListener mExtraListener;
    private final String mMessage;
    private final Sound mSound;

    protected UndoableDialogAccessEvent(T dialogFragment, String message, UndoPreparedListener extraListener) {
        this(dialogFragment, message, null, extraListener);
    }

    protected UndoableDialogAccessEvent(T dialogFragment, String message,
                                        Sound sound, UndoPreparedListener extraListener) {
        super(dialogFragment);
        mMessage = message;
        mSound = sound;
        mExtraListener = extraListener;
    }

    @Override
    public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
        mUndoable = getUndoableAction(accessCallBackHolder);
    }

    abstract Undoable getUndoableAction(AccessCallBackHolder callBackHolder) throws AccessibilityException;

    @Override
    public UndoCallback getFragmentAsInterface(Fragment fragment) {
        // Throws ClassCastException if the fragment does not implement UndoCallback.
        return (UndoCallback) fragment;
    }

    @Override
    public void onCommandComplete(Command command) {
        T fragment = getFragment();
        // A completion that arrives after the fragment is gone is ignored.
        if (fragment != null) {
            onComplete(fragment, command);
        }
    }

    @Override
    public boolean onCancelled() {
        DialogFragment fragment = getFragment();
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
        return true;
    }

    protected Intent getResultIntent() {
        Intent data = new Intent();
        // The fragment must be an UndoableCompleteDialog for this cast to succeed.
        data.putExtra("editor_factory", ((UndoableCompleteDialog) getFragmentOrThrow()).getEditorFactory());
        return data;
    }

    @Override
    public void onComplete(@NonNull T dialog, Command command) {
        Intent data = getResultIntent();

        Context c = getAppContext();
        // Without an app context the undo id is left out of the result, but the dialog is still
        // dismissed and the result still sent.
        if (c != null)
        {
            data.putExtra("extra_undo", String.valueOf(DetachableRegistry.getDetachableStore(c).store(this).intValue()));
        }
        dialog.dismissAllowingStateLoss();

        // Detaches after dismissing and before sending the result.
        onDetach();

        // Only a DialogResultHandler can send the result; for any other dialog the result is
        // dropped.
        if(dialog instanceof DialogResultHandler){
            Fragment fragment = (Fragment)dialog;
            ((DialogResultHandler) fragment).sendResult(Activity.RESULT_OK, data);
        }
    }

    protected List<UndoPreparedListener> getUndoListeners() {
        // This event always comes first: with an extra listener the list has two entries, and
        // without one it holds only this event.
        return (mExtraListener != null) ? Arrays.asList(this, mExtraListener) : Collections.singletonList((UndoPreparedListener)this);
    }

    @Override
    public final void onUndoPrepared() {
        // Uses the Undoable kept by access; if this runs before access, or after the event was
        // deserialized, that value is null.
        handleAction(new UndoReadyPending(mUndoable, mMessage, mSound));
    }

    @Override
    public void onUndoRun(@NonNull Context context) {

    }

    @Override
    public final void onUndoCancelled() {
        // Unlike onUndoPrepared, this also ends the event through onEventComplete.
        handleAction(new UndoCancelledPending());
        onEventComplete();
    }

    /**
     * An inner class, so run reaches the enclosing event's fragment. The Undoable is transient and
     * is lost if the runnable is serialized, while the message and sound are kept.
     */
    private class UndoReadyPending implements SerializableRunnable {

        private static final long serialVersionUID = 6505389667963956874L;

        private final String mMessage;
        private final transient Undoable mUndoable;
        private final Sound mSound;

        private UndoReadyPending(Undoable undoable, String message, Sound sound) {
            mUndoable = undoable;
            mMessage = message;
            mSound = sound;
        }

        @Override
        public void run() {
            getFragmentAsInterface(getFragment()).onUndoReady(mUndoable, mMessage, mSound);
        }
    }

    private class UndoCancelledPending implements SerializableRunnable {

        private static final long serialVersionUID = -4986168142268952406L;

        @Override
        public void run() {
            getFragmentAsInterface(getFragment()).onUndoDone();
        }
    }
}

/*
 * Base for mailbox operations that report their result as soon as they are submitted. The
 * operation's inputs live in an arguments Bundle assembled by the chain of getBundle overloads and
 * read back through typed getters. A subclass supplies a Builder that validates the collected
 * inputs in build and then constructs the instance through createInstance. On submit the operation
 * first sends RESULT_OK with the editor factory to a target fragment or, lacking one, to a dialog
 * result receiver, and only then runs the subclass hook.
 */
package ru.pelraro.mailbox.content.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.io.Serializable;

import ru.pelraro.ctrl.dialogs.DialogResultHandler;
import ru.pelraro.ctrl.dialogs.EntityAction;
import ru.pelraro.ctrl.dialogs.MoveCompleteDialogAbstractFactory;
import ru.pelraro.fragments.mailbox.UndoStringProvider;
import ru.pelraro.mailbox.cmd.UndoPreparedListener;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.ImmediatelyMailboxContextOperation;
import ru.pelraro.ui.RequestCode;

public abstract class ImmediatelyMailboxContextOperationImpl implements ImmediatelyMailboxContextOperation {

    /**
     * Holds the keys written by getBundle; Builder.build always uses the five-argument overload,
     * so every key is present, with null values for optional parts that were never set.
     */
    private final Bundle mArguments;

    private final RequestCode mRequestCode;

    /**
     * Optional destination for results; when it holds a fragment it takes precedence over the
     * dialog receiver in sendResult.
     */
    @Nullable
    private final TargetFragAndCode mTarget;

    @Nullable
    private final DialogResultHandler.ResultReceiver mDialogResultReceiver;

    @Nullable
    private final FragmentManager mFragmentManager;

    /**
     * Stores the references as given without checks; Builder.build is where required values are
     * validated.
     */
    protected ImmediatelyMailboxContextOperationImpl(Bundle bundle, RequestCode requestCode, @Nullable TargetFragAndCode resultTarget,
            @Nullable DialogResultHandler.ResultReceiver dialogResultReceiver, @Nullable FragmentManager fragmentManager) {
        this.mArguments = bundle;
        this.mRequestCode = requestCode;
        this.mTarget = resultTarget;
        this.mDialogResultReceiver = dialogResultReceiver;
        this.mFragmentManager = fragmentManager;
    }

    /**
     * Each overload calls the one with one fewer argument and adds a single key, so the
     * five-argument form writes folder_id, editor_factory, undo_messages_provider,
     * move_dialog_factory and extra_undo_prepared_listener.
     */
    protected static Bundle getBundle(long folderId) {
        Bundle args = new Bundle();
        args.putLong("folder_id", folderId);
        return args;
    }

    protected static Bundle getBundle(long folderId, EditorFactory factory) {
        Bundle args = getBundle(folderId);
        args.putSerializable("editor_factory", factory);
        return args;
    }

    protected static Bundle getBundle(long folderId, EditorFactory factory,
                                      UndoStringProvider provider) {
        Bundle args = getBundle(folderId, factory);
        args.putSerializable("undo_messages_provider", provider);
        return args;
    }

    protected static Bundle getBundle(long folderId, EditorFactory factory,
                                      UndoStringProvider provider, MoveCompleteDialogAbstractFactory dialogAbstractFactory) {
        Bundle args = getBundle(folderId, factory, provider);
        args.putSerializable("move_dialog_factory", dialogAbstractFactory);
        return args;
    }

    protected static Bundle getBundle(long folderId, EditorFactory factory,
                                      UndoStringProvider provider, UndoPreparedListener listener, MoveCompleteDialogAbstractFactory dialogAbstractFactory) {
        Bundle args = getBundle(folderId, factory, provider, dialogAbstractFactory);
        args.putSerializable("extra_undo_prepared_listener", listener);
        return args;
    }

    protected EditorFactory getEditorFactory() {
        // Returns null when the key is missing from the Bundle; built instances carry a non-null
        // factory because build requires it, which getEntity relies on.
        return (EditorFactory) getArguments().getSerializable("editor_factory");
    }

    protected MoveCompleteDialogAbstractFactory getDialogFactory() {
        // May return null, since build does not require a dialog factory.
        return (MoveCompleteDialogAbstractFactory) getArguments().getSerializable("move_dialog_factory");
    }

    protected EntityAction.Entity getEntity() {
        return getEditorFactory().getEntity();
    }

    @Override
    public final void submit() {
        // The same editor factory object from the arguments is echoed back under the same key. The
        // result is sent before submitInternal runs, so the receiver or target sees RESULT_OK even
        // if the subclass work later fails.
        Serializable factory = getArguments().getSerializable("editor_factory");
        sendResult(Activity.RESULT_OK, new Intent().putExtra("editor_factory", factory), mDialogResultReceiver);
        submitInternal();
    }

    /**
     * Hook for subclass work after the result has been delivered; does nothing by default.
     */
    protected void submitInternal() {
    }

    @NonNull
    public Bundle getArguments() {
        return mArguments;
    }

    protected void sendResult(int resultCode, DialogResultHandler.ResultReceiver resultReceiver) {
        sendResult(resultCode, new Intent(), resultReceiver);
    }

    /**
     * A target fragment takes priority and is given the target's request code, or this operation's
     * own when the target has none. Only when there is
     * no target does the receiver get this operation's own request code. With neither, the result
     * is silently dropped.
     */
    protected void sendResult(int resultCode, Intent intent, DialogResultHandler.ResultReceiver resultReceiver) {
        if (getTarget() == null) {
            if (resultReceiver != null) {
                resultReceiver.onResult(mRequestCode, resultCode, intent);
            }
        } else {
            // getTargetRequestCode is reached only here, where mTarget is known to be non-null,
            // which its field access requires.
            getTarget().onActivityResult(getTargetRequestCode(), resultCode, intent);
        }
    }

    public RequestCode getRequestCode() {
        return mRequestCode;
    }

    @Nullable
    public Fragment getTarget() {
        // A holder created by setTarget with a null fragment yields null here, so sendResult then
        // uses the dialog receiver.
        return mTarget == null ? null : mTarget.mFragment;
    }

    private int getTargetRequestCode() {
        // Prefers the target's code. Example: a target built with no code, in an operation that
        // has its own code, reports the operation's code id.
        return mTarget.mRequestCode == null ? mRequestCode.id() : mTarget.mRequestCode.id();
    }

    @Nullable
    public FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    /**
     * Pairs a target fragment with an optional request code; its private constructor means only
     * Builder.setTarget creates it, and either part may be null.
     */
    protected static class TargetFragAndCode {

        private final Fragment mFragment;

        private final RequestCode mRequestCode;

        private TargetFragAndCode(Fragment fragment, RequestCode requestCode) {
            this.mFragment = fragment;
            this.mRequestCode = requestCode;
        }
    }

    public static abstract class Builder<T extends ImmediatelyMailboxContextOperationImpl> {

        private RequestCode mRequestCode;

        @Nullable
        private TargetFragAndCode mTarget;

        @Nullable
        private DialogResultHandler.ResultReceiver mDialogResultReceiver;

        @Nullable
        private FragmentManager mFragmentManager;

        /**
         * Stays 0 when setFolderId is never called.
         */
        private long folderId;

        private EditorFactory editorFactory;

        private UndoStringProvider provider;

        private MoveCompleteDialogAbstractFactory factory;

        private UndoPreparedListener mExtraListener;

        public Builder<T> setTarget(@Nullable Fragment target, @Nullable RequestCode requestCode) {
            // Always wraps the pair, even when both arguments are null, so a non-null mTarget does
            // not imply a fragment.
            mTarget = new TargetFragAndCode(target, requestCode);
            return this;
        }

        public Builder<T> setFolderId(long folderId) {
            this.folderId = folderId;
            return this;
        }

        public Builder<T> setEditorFactory(EditorFactory editorFactory) {
            this.editorFactory = editorFactory;
            return this;
        }

        public Builder<T> setProvider(UndoStringProvider provider) {
            this.provider = provider;
            return this;
        }

        public Builder<T> setUndoListener(UndoPreparedListener undoListener) {
            mExtraListener = undoListener;
            return this;
        }

        public Builder<T> setDialogFactory(MoveCompleteDialogAbstractFactory factory) {
            this.factory = factory;
            return this;
        }

        public Builder<T> setRequestCode(RequestCode requestCode) {
            this.mRequestCode = requestCode;
            return this;
        }

        public Builder<T> setDialogResultReceiver(@Nullable DialogResultHandler.ResultReceiver dialogResultReceiver) {
            this.mDialogResultReceiver = dialogResultReceiver;
            return this;
        }

        public Builder<T> setFragmentManager(@Nullable FragmentManager fragmentManager) {
            this.mFragmentManager = fragmentManager;
            return this;
        }

        public final ImmediatelyMailboxContextOperation build() {
            // The first failing check throws NullPointerException. Example: a target with a
            // request code, no receiver and no own code passes the receiver and code checks; a
            // missing fragment manager, editor factory or provider still fails.
            checkNotNullReceiver(mDialogResultReceiver, mTarget);
            checkNotNull(mFragmentManager);
            checkNotNull(editorFactory);
            checkNotNull(provider);
            checkNotNullCode(mRequestCode, mTarget);
            // The undo listener and dialog factory are optional and stored as given, possibly
            // null.
            return createInstance(getBundle(folderId, editorFactory, provider, mExtraListener, factory),
                    mRequestCode, mTarget, mDialogResultReceiver, mFragmentManager);
        }

        private static void checkNotNullCode(RequestCode requestCode, TargetFragAndCode target) {
            // Either code is enough. Note that sendResult uses the target's code when there is a
            // target that has one, and mRequestCode otherwise.
            if (requestCode == null && (target == null || target.mRequestCode == null)) {
                throw new NullPointerException("");
            }
        }

        private static boolean checkNotNullReceiver(DialogResultHandler.ResultReceiver dialogResultReceiver, TargetFragAndCode target) {
            // Passes when a receiver is set or a target holds a request code; the target's
            // fragment is not consulted.
            if (dialogResultReceiver == null && (target == null || target.mRequestCode == null)) {
                throw new NullPointerException("");
            }
            return true;
        }

        private static <T> boolean checkNotNull(T v) {
            if (v == null) {
                throw new NullPointerException("variable must be not null");
            }
            return true;
        }

        /**
         * Subclasses build their concrete operation from the validated values; the target and
         * receiver may still be null.
         */
        protected abstract T createInstance(Bundle arguments, RequestCode requestCode, @Nullable TargetFragAndCode target,
                @Nullable DialogResultHandler.ResultReceiver dialogResultReceiver, @Nullable FragmentManager fragmentManager);
    }
}

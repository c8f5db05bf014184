/*
 * Shows an undo snackbar for a pending operation. handleUndoIntent reads a store id from the
 * intent's extra_undo string, takes the matching Detachable out of the shared store, and attaches
 * this fragment to it. onUndoReady then shows a snackbar whose action calls undo and whose
 * dismissal calls flush, and it may also play a sound. Pausing dismisses a visible snackbar.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.mailbox.cmd.UndoCallback;
import ru.pelraro.mailbox.cmd.Undoable;
import ru.pelraro.mailbox.cmd.UndoableImpl;
import ru.pelraro.mailbox.content.Detachable;
import ru.pelraro.sound.Sound;
import ru.pelraro.sound.SoundService;
import ru.pelraro.util.DetachableRegistry;

public class UndoSnackbarFragment extends BaseMailFragment implements UndoCallback {

    private Snackbar snackbar;

    @Override
    public void onPause() {
        super.onPause();
        // dismiss triggers the snackbar's dismissal callback, so flush also runs when the fragment
        // pauses.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    public void handleUndoIntent(Intent intent) {
        if (intent != null) {
            String undoable = intent.getStringExtra("extra_undo");
            if (!TextUtils.isEmpty(undoable)) {
                // The id is a decimal string; a non-numeric value throws NumberFormatException.
                int undoId = Integer.parseInt(undoable);
                Detachable<UndoCallback> detachable = (Detachable<UndoCallback>) DetachableRegistry.getDetachableStore(getContext()).remove(undoId);
                if (detachable != null) {
                    // Attaching hands this fragment to the detachable as its UndoCallback, which
                    // leads to onUndoReady.
                    detachable.onAttach(this);
                }
            }
        }
    }

    @Override
    public void onUndoReady(final Undoable undoable, String message, Sound notSentSound) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undoable.undo();
            }
        };
        // The undo timeout from settings is cast to int and used as the snackbar duration.
        snackbar = Snackbar.make(getContentView(), message, (int) BaseSettingsActivity.getUndoTimeout(getContext()));
        snackbar.setAction(getString(R.string.undo_button), listener);
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                UndoableImpl.LOG.d("onDismissed()");
                // flush runs on every dismissal, including timeout, pause and the dismissal that
                // follows tapping undo.
                undoable.flush();
            }

            @Override
            public void onShown(Snackbar snackbar) {
                super.onShown(snackbar);
                UndoableImpl.LOG.d("onShown()");
            }
        });
        snackbar.show();
        if (notSentSound != null) {
            playSound(notSentSound);
        }
    }

    @Override
    public void onUndoDone() {
    }

    protected View getContentView() {
        // Requires an attached activity; the window's content view anchors the snackbar.
        return getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
    }

    private void playSound(Sound sound) {
        SoundService service = SoundService.from(getContext());
        service.play(sound);
    }
}

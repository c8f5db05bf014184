/*
 * Shows two kinds of snackbars in one container: a sending-progress snackbar fed by the shared
 * SendProgressHolder, and plain message snackbars. The progress snackbar takes priority. New
 * progress hides any plain snackbar, and plain messages are dropped while progress is on screen.
 * Both updaters are created in onCreateView, and the fragment is the progress delegate only
 * between onStart and onStop.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.SendProgressHolder;
import ru.pelraro.mailbox.cmd.CommandCallback2;
import ru.pelraro.mailbox.content.SendMessageProgressDetachableStatus;
import ru.pelraro.mailbox.content.SendingMessageSnackBarUpdater;
import ru.pelraro.mailbox.content.SnackbarUpdater;
import ru.pelraro.util.BaseAppReporter;
import ru.pelraro.utils.Locator;

public abstract class SnackbarAdvertisingFragment extends BaseAdvertisingFragment implements MailItemsCallback, CommandCallback2 {
    private SnackbarUpdater snackBarUpdater;
    private SendingMessageSnackBarUpdater sendingSnackBarUpdater;

    @Override
    public void updateProgress(Object o) {
        // The object passed in must be a SendMessageProgressDetachableStatus; any other type
        // throws ClassCastException.
        showProgress((SendMessageProgressDetachableStatus) o);
    }

    public void showProgress(SendMessageProgressDetachableStatus progress) {
        if (snackBarUpdater.isSnackBarOnScreen()) {
            snackBarUpdater.hideSnackBar();
        }
        sendingSnackBarUpdater.updateSnackBarView(progress);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        final ViewGroup coordinator = (ViewGroup) getContentView();
        // Uses the content view from the base class and falls back to the coordinator layout
        // inside the inflated view when that is null.
        final ViewGroup lockedContainer = coordinator != null ? coordinator : (ViewGroup) view.findViewById(R.id.coordinator_layout);
        // Both updaters share this container. showProgress and showSnackbar dereference them, so
        // they must not run before onCreateView.
        sendingSnackBarUpdater = new SendingMessageSnackBarUpdater(lockedContainer, inflater, getContext());
        snackBarUpdater = new SnackbarUpdater(lockedContainer, inflater, getContext());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        SendProgressHolder progressHolder = Locator.from(getContext()).locate(SendProgressHolder.class);
        // Registration here is matched by removal in onStop, so progress updates arrive only while
        // the fragment is started.
        progressHolder.setDelegate(this);
        sendingSnackBarUpdater.onAttachSnackBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        sendingSnackBarUpdater.onDetachSnackBar();
        SendProgressHolder progressHolder = Locator.from(getContext()).locate(SendProgressHolder.class);
        progressHolder.removeDelegate(this);
    }

    @Override
    public boolean showSnackbar(String message, BaseAppReporter.Period period) {
        // The sending progress snackbar has priority over other messages
        if (!sendingSnackBarUpdater.isSnackBarOnScreen()) {
            snackBarUpdater.show(message, period.getSnackbarValue());
        }
        // Returns true even when the message was suppressed.
        return true;
    }
}

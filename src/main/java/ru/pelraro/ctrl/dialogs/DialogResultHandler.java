/*
 * Base for dialogs that report an outcome. setTarget registers the target fragment under the
 * code's numeric id and also stores the RequestCode itself in the arguments, so the activity route
 * still knows the code. sendResult prefers the target fragment's onActivityResult and falls back
 * to a host activity implementing DialogResultListener.
 */
package ru.pelraro.ctrl.dialogs;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import ru.pelraro.ui.RequestCode;

/**
 * Dialog whose outcome goes to its target fragment (as an activity result with the request code
 * given in {@link #setTarget}), or else to the host activity when it is a
 * {@link DialogResultListener}.
 */
public abstract class DialogResultHandler extends DialogFragment {

    private static final String ARG_REQUEST_CODE = "dialog_request_code";

    /**
     * Host activity that takes the results of dialogs shown without a target fragment.
     */
    public interface DialogResultListener {
        void onDialogResult(RequestCode requestCode, int resultCode, Intent data);
    }

    /**
     * Takes the result of an operation that reports without a dialog.
     */
    public interface ResultReceiver {
        void onResult(RequestCode requestCode, int resultCode, Intent data);
    }

    public void setTarget(Fragment target, RequestCode requestCode) {
        setTargetFragment(target, requestCode.id());
        // Storing the code in the arguments as well keeps getRequestCode working after the
        // fragment is recreated.
        setRequestCode(requestCode);
    }

    public void setRequestCode(RequestCode requestCode) {
        // Creates the argument bundle on demand, so this may run before any arguments are set. A
        // later setArguments call replaces that bundle and drops the code.
        ensureArguments().putSerializable(ARG_REQUEST_CODE, requestCode);
    }

    public RequestCode getRequestCode() {
        return getArguments() == null ? null : (RequestCode) getArguments().getSerializable(ARG_REQUEST_CODE);
    }

    private android.os.Bundle ensureArguments() {
        if (getArguments() == null) {
            setArguments(new android.os.Bundle());
        }
        return getArguments();
    }

    public void sendResult(int resultCode, Intent data) {
        Fragment target = getTargetFragment();
        if (target != null) {
            // The fragment gets the numeric id it was registered with. Without a target, the host
            // activity gets the RequestCode from the arguments. With neither a target nor a
            // listening activity, the result is dropped.
            target.onActivityResult(getTargetRequestCode(), resultCode, data);
        } else if (getActivity() instanceof DialogResultListener) {
            ((DialogResultListener) getActivity()).onDialogResult(getRequestCode(), resultCode, data);
        }
    }
}

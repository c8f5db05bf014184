package ru.pelraro.mailbox.content;

import android.widget.Toast;

import com.my.mail.R;

import ru.pelraro.ui.BaseMailActivity;

public class AccessibilityExceptionProcessor extends AccessProcessor<AccessibilityExceptionProcessor.Host> {

    private static final long serialVersionUID = -5097730201277491407L;

    /**
     * The error cannot be resolved, so the access is cancelled: the callback hears onCancelled now,
     * or once a host is attached again. A live host shows the error and finishes.
     */
    public void onAccessibilityException(AccessCallBack callBack) {
        addAccessCallback(callBack);
        Host host = getHost();
        if (host != null && !host.isFinishing()) {
            // Uses the application context so the toast outlives the activity that is finishing.
            Toast.makeText(host.getActivity().getContext().getApplicationContext(), R.string.accessibility_error, Toast.LENGTH_LONG).show();
            host.getActivity().finish();
        }
        cancelAccess();
    }

    public interface Host {

        boolean isFinishing();

        BaseMailActivity getActivity();
    }
}

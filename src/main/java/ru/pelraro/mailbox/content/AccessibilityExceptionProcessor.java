package ru.pelraro.mailbox.content;

import android.widget.Toast;

import com.my.mail.R;

import ru.pelraro.ui.BaseMailActivity;

public class AccessibilityExceptionProcessor extends AccessProcessor<AccessibilityExceptionProcessor.Host> {

    private static final long serialVersionUID = -5097730201277491407L;

    public void onAccessibilityException(AccessCallBack callBack) {
        // getHost() is expected to be set; a null host throws here.
        if (!getHost().isFinishing()) {
            // Uses the application context so the toast outlives the activity that is finishing.
            Toast.makeText(getHost().getActivity().getContext().getApplicationContext().getApplicationContext(), R.string.accessibility_error, Toast.LENGTH_LONG).show();
            getHost().getActivity().finish();
        }
    }

    public interface Host {

        boolean isFinishing();

        BaseMailActivity getActivity();
    }
}

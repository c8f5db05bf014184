/*
 * A text step with a single OK button that goes back just as the Back key does.
 */
package ru.pelraro.mailapp;

import android.os.Bundle;
import android.view.View;

import com.my.mail.R;

/**
 * A step that shows the text a login message carries ("text"), and goes back on OK.
 */
public class MessageStepFragment extends LoginStepFragment {

    @Override
    protected void buildStep() {
        Bundle arguments = getArguments();
        // With no arguments or no "text" key, the text view is empty instead of failing.
        addText(arguments != null ? arguments.getString("text", "") : "");
        addButton(android.R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }
}

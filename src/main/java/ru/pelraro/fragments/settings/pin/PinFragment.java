/*
 * Base for the PIN screens. It watches a text field, and once four characters are typed it hands
 * the PIN to the subclass and empties the field for the next entry. Subclasses reach the stored
 * PIN through getPinStorage.
 */
package ru.pelraro.fragments.settings.pin;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import ru.pelraro.fragments.mailbox.BaseMailFragment;

/**
 * A PIN screen: a four-digit field that reports a complete PIN.
 */
public abstract class PinFragment extends BaseMailFragment {

    protected static final int PIN_LENGTH = 4;

    public String getFragmentTag() {
        // For example "SetPinFragment" for that subclass.
        return getClass().getSimpleName();
    }

    protected void watchPin(final EditText pinView) {
        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == PIN_LENGTH) {
                    // Copied before the clear, because the clear empties this same editable.
                    String pin = s.toString();
                    // Clearing fires this listener again with length 0, which does nothing, so
                    // there is no loop.
                    s.clear();
                    onPinEntered(pin);
                }
            }
        });
    }

    protected abstract void onPinEntered(String pin);

    protected PinStorage getPinStorage() {
        return getDataManager().getPinStorage();
    }
}

/*
 * Takes a new PIN in two rounds: the first entry is held in mFirstPin, and the second must equal
 * it. A match stores the PIN, calls validatePin on the PinValidationService and closes a setup
 * host with RESULT_OK. A mismatch starts over from the first round.
 */
package ru.pelraro.fragments.settings.pin;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.PinValidationService;
import ru.pelraro.utils.Locator;

/**
 * Sets a new PIN: it is typed twice, and saved when both match.
 */
public class SetPinFragment extends PinFragment {

    private static final String STATE_FIRST_PIN = "first_pin";

    private String mFirstPin;
    private TextView mTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pin_fragment, container, false);
        mTitle = (TextView) view.findViewById(R.id.pin_title);
        watchPin((EditText) view.findViewById(R.id.pin_input));
        if (savedInstanceState != null) {
            // The first entry survives recreation, so a rotation between the rounds keeps the user
            // on the repeat step.
            mFirstPin = savedInstanceState.getString(STATE_FIRST_PIN);
        }
        mTitle.setText(mFirstPin == null ? R.string.pin_enter_new : R.string.pin_repeat_new);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_FIRST_PIN, mFirstPin);
    }

    @Override
    protected void onPinEntered(String pin) {
        if (mFirstPin == null) {
            // In the first round the PIN is only held; nothing is stored yet.
            mFirstPin = pin;
            mTitle.setText(R.string.pin_repeat_new);
        } else if (mFirstPin.equals(pin)) {
            getPinStorage().setPin(pin);
            PinValidationService service = Locator.from(getContext()).locate(PinValidationService.class);
            if (service != null) {
                // Reports the PIN as validated when the service is registered; without one this
                // step is skipped.
                service.validatePin();
            }
            if (getActivity() instanceof PinSetupHost) {
                ((PinSetupHost) getActivity()).setResult(Activity.RESULT_OK);
                ((PinSetupHost) getActivity()).finish();
            }
        } else {
            // A mismatch discards the first entry, so the next PIN starts round one again.
            mFirstPin = null;
            mTitle.setText(R.string.pin_mismatch);
        }
    }
}

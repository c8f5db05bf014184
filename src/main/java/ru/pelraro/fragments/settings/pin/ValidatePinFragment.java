/*
 * Checks an entered PIN against PinStorage. A correct PIN calls validatePin on the
 * PinValidationService and finishes the activity with RESULT_OK. Each wrong PIN counts an attempt,
 * shows how many are left and reveals the forgotten PIN option. At MAX_ATTEMPTS, inside a
 * PinScreenHost, the lock time is recorded under the host's key and the overflow screen replaces
 * this one.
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
 * Asks for the PIN; the right one unlocks the app, too many wrong ones lock the screen for a
 * while.
 */
public class ValidatePinFragment extends PinFragment {

    private static final String ARG_LOCK_TIME_KEY = "lock_time_key";
    private static final String STATE_ATTEMPTS = "attempts";
    static final int MAX_ATTEMPTS = 5;

    private int mAttempts;
    private TextView mTitle;

    public static ValidatePinFragment newInstance(PinValidationHost host) {
        ValidatePinFragment fragment = new ValidatePinFragment();
        Bundle args = new Bundle();
        // The key is copied into the arguments, so it survives recreation without the host.
        args.putString(ARG_LOCK_TIME_KEY, host.getLockTimeKey());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pin_fragment, container, false);
        mTitle = (TextView) view.findViewById(R.id.pin_title);
        mTitle.setText(R.string.pin_enter);
        watchPin((EditText) view.findViewById(R.id.pin_input));
        if (savedInstanceState != null) {
            // The count survives recreation, so rotating the screen does not give back spent
            // attempts.
            mAttempts = savedInstanceState.getInt(STATE_ATTEMPTS);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_ATTEMPTS, mAttempts);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof PinScreenHost) {
            ((PinScreenHost) getActivity()).setForgotPinVisible(mAttempts > 0);
        }
    }

    @Override
    protected void onPinEntered(String pin) {
        Activity activity = getActivity();
        if (getPinStorage().isPinValid(pin)) {
            PinValidationService service = Locator.from(getContext()).locate(PinValidationService.class);
            if (service != null) {
                service.validatePin();
            }
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            return;
        }
        mAttempts++;
        // With 5 allowed, the first wrong PIN shows 4 left and the fifth shows 0.
        mTitle.setText(getString(R.string.pin_wrong, MAX_ATTEMPTS - mAttempts));
        if (activity instanceof PinScreenHost) {
            ((PinScreenHost) activity).setForgotPinVisible(true);
            // Locking happens only when the activity is a PinScreenHost; otherwise the count just
            // keeps growing.
            if (mAttempts >= MAX_ATTEMPTS) {
                ValidatePinOverflowErrorFragment.lock(activity, getArguments().getString(ARG_LOCK_TIME_KEY));
                ((PinScreenHost) activity).showFragment(ValidatePinOverflowErrorFragment.newInstance());
            }
        }
    }
}

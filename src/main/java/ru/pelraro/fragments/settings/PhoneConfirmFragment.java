/*
 * Runs the step where the user types the code sent to a phone number. The arguments supply the
 * number, the code length, the token and the wait before another code may be asked for. Confirm
 * and resend clicks become events passed to onAccessEvent, and their outcome comes back through
 * onCodeConfirmed, onCodeSent or onPhoneError. The resend button stays disabled until a delayed
 * task on mHandler enables it, and a newly sent code starts that wait again.
 */
package ru.pelraro.fragments.settings;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.my.mail.R;

import java.util.concurrent.TimeUnit;

import ru.pelraro.fragments.mailbox.BaseMailFragment;
import ru.pelraro.fragments.mailbox.PhoneSettingsCallbacks;
import ru.pelraro.mailbox.cmd.server.PhoneCodeRequestCommand;

/**
 * Confirms the account's current number with the code sent to it ("reg_token", "code_length",
 * "wait_seconds", "phone" arguments); the code may be sent again once the wait is over.
 */
public class PhoneConfirmFragment extends BaseMailFragment implements PhoneCodeEvents.CodeConfirmListener,
        PhoneCodeEvents.CodeRequestListener {

    private EditText mCode;
    private View mResend;
    private final Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phone_confirm_fragment, container, false);
        ((TextView) view.findViewById(R.id.phone)).setText(getArguments().getString("phone"));
        mCode = (EditText) view.findViewById(R.id.phone_code);
        // A missing or zero length leaves the field without a limit; with 6 the field accepts at
        // most 6 characters.
        int length = getArguments().getInt("code_length", 0);
        if (length > 0) {
            mCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        }
        view.findViewById(R.id.phone_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read from the arguments on each click rather than captured once, so
                // a token stored by onCodeSent is the one sent with the code.
                onAccessEvent(new PhoneCodeEvents.ConfirmCodeEvent<>(PhoneConfirmFragment.this,
                        getArguments().getString("reg_token"), mCode.getText().toString()));
            }
        });
        mResend = view.findViewById(R.id.phone_resend);
        mResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAccessEvent(new PhoneCodeEvents.RequestCodeEvent<>(PhoneConfirmFragment.this,
                        getArguments().getString("phone"), getArguments().getString("reg_token_check")));
            }
        });
        view.findViewById(R.id.phone_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PhoneSettingsCallbacks) getActivity()).backToChangePhone();
            }
        });
        // With no "wait_seconds" argument the wait is 0, and the button is enabled on the next
        // pass of the message loop.
        waitForResend(getArguments().getInt("wait_seconds", 0));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops the pending enable task so it never runs against a view that has been torn down.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Disables resend now and enables it after the given seconds; 30 gives a delay of 30000 ms.
     */
    private void waitForResend(int seconds) {
        mResend.setEnabled(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mResend.setEnabled(true);
            }
        }, TimeUnit.SECONDS.toMillis(seconds));
    }

    @Override
    public void onCodeConfirmed(String regTokenCheck) {
        ((PhoneSettingsCallbacks) getActivity()).showOldPhoneConfirm(regTokenCheck);
    }

    @Override
    public void onCodeSent(PhoneCodeRequestCommand.Result result) {
        // The new token replaces the old one, so the next confirm click sends it along with the
        // code.
        getArguments().putString("reg_token", result.getRegToken());
        waitForResend(result.getWaitSeconds());
    }

    @Override
    public void onPhoneError() {
        Toast.makeText(getActivity(), R.string.phone_code_wrong, Toast.LENGTH_LONG).show();
    }
}

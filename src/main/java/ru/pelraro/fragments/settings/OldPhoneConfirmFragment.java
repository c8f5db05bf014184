/*
 * Second step of the change. The current number is already confirmed, and the user types the new
 * one. That number is reduced to digits with a plus prefix and sent together with the
 * "reg_token_check" argument. On success the activity moves to the new number's confirm step. It
 * is given the old token, the server's new token, the code length, the wait time and the same
 * normalised number. A failure shows a long toast.
 */
package ru.pelraro.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.my.mail.R;

import ru.pelraro.fragments.mailbox.BaseMailFragment;
import ru.pelraro.fragments.mailbox.PhoneSettingsCallbacks;
import ru.pelraro.mailbox.cmd.server.PhoneCodeRequestCommand;
import ru.pelraro.utils.PhoneUtils;

/**
 * The current number is confirmed ("reg_token_check"): the new number is typed and a code is sent
 * to it.
 */
public class OldPhoneConfirmFragment extends BaseMailFragment implements PhoneCodeEvents.CodeRequestListener {

    private EditText mPhone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_phone_fragment, container, false);
        mPhone = (EditText) view.findViewById(R.id.phone);
        view.findViewById(R.id.phone_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is reduced to digits and given a plus prefix. The same
                // normalisation is repeated in onCodeSent.
                onAccessEvent(new PhoneCodeEvents.RequestCodeEvent<>(OldPhoneConfirmFragment.this,
                        PhoneUtils.addPlusPrefix(PhoneUtils.digitsOnly(mPhone.getText().toString())),
                        getArguments().getString("reg_token_check")));
            }
        });
        return view;
    }

    @Override
    public void onCodeSent(PhoneCodeRequestCommand.Result result) {
        ((PhoneSettingsCallbacks) getActivity()).showNewPhoneConfirm(getArguments().getString("reg_token_check"),
                result.getRegToken(), result.getCodeLength(), result.getWaitSeconds(),
                PhoneUtils.addPlusPrefix(PhoneUtils.digitsOnly(mPhone.getText().toString())));
    }

    @Override
    public void onPhoneError() {
        Toast.makeText(getActivity(), R.string.phone_request_failed, Toast.LENGTH_LONG).show();
    }
}

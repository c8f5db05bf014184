/*
 * First phone-change screen. It reads the number stored for the account given in the
 * "account_login" intent extra and shows it. On the button press it sends a request event for a
 * code to that number, with no confirmation token. A successful result moves the activity to the
 * confirm step with the server's token, code length and wait time; a failure shows a long toast.
 */
package ru.pelraro.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.my.mail.R;

import ru.pelraro.fragments.mailbox.BaseMailFragment;
import ru.pelraro.fragments.mailbox.PhoneSettingsCallbacks;
import ru.pelraro.mailapp.AccountPhoneSettingsActivity;
import ru.pelraro.mailbox.cmd.server.PhoneCodeRequestCommand;

/**
 * First step of a phone change: shows the account's number and has a code sent to it.
 */
public class ChangePhoneFragment extends BaseMailFragment implements PhoneCodeEvents.CodeRequestListener {

    private String mPhone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_phone_fragment, container, false);
        // Read once for each view creation. mPhone is the number later sent with the code request.
        mPhone = AccountPhoneSettingsActivity.getAccountPhone(getActivity(), getActivity().getIntent().getStringExtra("account_login"));
        ((TextView) view.findViewById(R.id.phone)).setText(mPhone);
        view.findViewById(R.id.phone_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back to this fragment through the event's onComplete, as either
                // onCodeSent or onPhoneError.
                onAccessEvent(new PhoneCodeEvents.RequestCodeEvent<>(ChangePhoneFragment.this, mPhone, null));
            }
        });
        return view;
    }

    @Override
    public void onCodeSent(PhoneCodeRequestCommand.Result result) {
        ((PhoneSettingsCallbacks) getActivity()).showPhoneConfirm(result.getRegToken(), result.getCodeLength(), result.getWaitSeconds());
    }

    @Override
    public void onPhoneError() {
        Toast.makeText(getActivity(), R.string.phone_request_failed, Toast.LENGTH_LONG).show();
    }
}

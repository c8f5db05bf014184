/*
 * Once the code is confirmed, this confirm step ignores the returned token. It finishes with the
 * number held in the "phone" argument.
 */
package ru.pelraro.fragments.settings;

import ru.pelraro.fragments.mailbox.PhoneSettingsCallbacks;

/**
 * Confirms the new number with the code sent to it; then the number is the account's.
 */
public class NewPhoneConfirmFragment extends PhoneConfirmFragment {

    @Override
    public void onCodeConfirmed(String regTokenCheck) {
        ((PhoneSettingsCallbacks) getActivity()).finishWithNewPhone(getArguments().getString("phone"));
    }
}

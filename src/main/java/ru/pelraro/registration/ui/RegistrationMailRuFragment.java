/*
 * Builds the registration form, with the domain spinner filled from the stable_domains array. When
 * the register button is tapped, the fields are checked in a fixed order and only the first error
 * is shown. A valid form becomes an AccountData held by the fragment, the progress is shown, the
 * button is disabled, and the subclass's startCreatingAccount takes over. The subclass reads the
 * data with getAccountData and calls stopProgress when the server answers, setEmailExistsError
 * when the name is taken, and startConfirmationActivity to move on. That last call hands the data
 * to ConfirmationMailRuActivity and finishes this activity.
 */
package ru.pelraro.registration.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.mailapp.ConfirmationMailRuActivity;
import ru.pelraro.registration.validator.EmailValidator;
import ru.pelraro.registration.validator.GenderValidator;
import ru.pelraro.registration.validator.NameValidator;
import ru.pelraro.registration.validator.UserDataValidator;

/**
 * The registration form: first and last name, mailbox name and domain, password and gender, each
 * checked by its validator. A valid form goes to the server (startCreatingAccount); the created
 * mailbox is then confirmed on the confirmation screen.
 */
public abstract class RegistrationMailRuFragment extends Fragment {

    private EditText mFirstName;
    private EditText mLastName;
    private EditText mLogin;
    private Spinner mDomain;
    private EditText mPassword;
    private RadioGroup mGender;
    private TextView mError;
    private View mProgress;
    private View mRegister;
    /**
     * Null until the first valid submit, and replaced on each later one.
     */
    private AccountData mAccountData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.registration_fragment, container, false);
        mFirstName = view.findViewById(R.id.first_name);
        mLastName = view.findViewById(R.id.last_name);
        mLogin = view.findViewById(R.id.login);
        mDomain = view.findViewById(R.id.domain);
        mPassword = view.findViewById(R.id.password);
        mGender = view.findViewById(R.id.gender);
        mError = view.findViewById(R.id.error);
        mProgress = view.findViewById(R.id.progress);
        mRegister = view.findViewById(R.id.register);
        mDomain.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.stable_domains)));
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegisterClicked();
            }
        });
        return view;
    }

    private void onRegisterClicked() {
        // All four validators run before firstError picks the first failure, in the order first
        // name, last name, login, gender. For example, an empty first name together with a bad
        // login shows only the first name's message.
        String error = firstError(
                new NameValidator(getContext()).getValidationResult(mFirstName.getText().toString()),
                new NameValidator(getContext()).getValidationResult(mLastName.getText().toString()),
                new EmailValidator(getContext()).getValidationResult(mLogin.getText().toString()),
                new GenderValidator().getValidationResult(mGender.getCheckedRadioButtonId()));
        // The password is only checked for being empty, and only after the validators pass, so its
        // message never hides a field error.
        if (error == null && mPassword.getText().length() == 0) {
            error = getString(R.string.registration_error_password);
        }
        if (error != null) {
            showError(error);
            return;
        }
        // The names and login are trimmed but the password is not, so any spaces in it are kept.
        // The domain is the text of the selected spinner item, and the gender is the checked radio
        // button id that the gender validator has already accepted.
        mAccountData = new AccountData(mFirstName.getText().toString().trim(), mLastName.getText().toString().trim(),
                mLogin.getText().toString().trim(), String.valueOf(mDomain.getSelectedItem()),
                mPassword.getText().toString(), mGender.getCheckedRadioButtonId());
        // Clears an earlier error and blocks further taps until stopProgress enables the button
        // again.
        mError.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        mRegister.setEnabled(false);
        startCreatingAccount();
    }

    /**
     * Returns the message of the first failing result, or null when every result is OK.
     */
    private String firstError(UserDataValidator.Result... results) {
        for (UserDataValidator.Result result : results) {
            if (!result.isOk()) {
                return result.getErrorMessage(getContext());
            }
        }
        return null;
    }

    private void showError(String error) {
        mError.setText(error);
        mError.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the form to the server; called with the form valid and the progress shown.
     */
    protected abstract void startCreatingAccount();

    protected AccountData getAccountData() {
        return mAccountData;
    }

    protected void stopProgress() {
        mProgress.setVisibility(View.GONE);
        mRegister.setEnabled(true);
    }

    /**
     * Marks the login field itself and repeats the same text in the shared error line.
     */
    protected void setEmailExistsError(String error) {
        mLogin.setError(error);
        showError(error);
    }

    protected void startConfirmationActivity() {
        // FLAG_ACTIVITY_FORWARD_RESULT passes the confirmation screen's result back to whoever
        // started this activity, which finishes right after.
        Intent intent = new Intent(getContext(), ConfirmationMailRuActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        putExtrasInConfirmationIntent(intent);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Subclasses can override this to add more extras; the account data put here goes under
     * ConfirmationActivity.EXTRA_ACCOUNT_DATA.
     */
    protected void putExtrasInConfirmationIntent(Intent intent) {
        intent.putExtra(ConfirmationActivity.EXTRA_ACCOUNT_DATA, mAccountData);
    }
}

/*
 * Reads a login prefill and service name from the arguments and shows the service's logo. On
 * sign-in it checks the fields, completes a bare login with the service's default domain and hands
 * the pair to the hosting LoginActivity. Both buttons cast getActivity() to LoginActivity, so the
 * fragment must be hosted by one.
 */
package ru.pelraro.auth;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

/**
 * The sign-in form: login and password of an account of the chosen mail service. The login
 * screen signs in with them and tells the form of an error; a new mailbox can be created from it.
 */
public class AccountLoginFragment extends Fragment {

    private EditText mLogin;
    private EditText mPassword;
    private TextView mError;
    private ImageView mLogo;
    private String mService;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_login_fragment, container, false);
        mLogin = view.findViewById(R.id.login);
        mPassword = view.findViewById(R.id.password);
        mError = view.findViewById(R.id.error);
        mLogo = view.findViewById(R.id.service_logo);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mLogin.setText(arguments.getString(LoginActivity.EXTRA_LOGIN));
            // Whenever arguments exist this replaces mService, with null if the key is absent, so
            // a service set earlier through setService survives only when there are no arguments.
            mService = arguments.getString(LoginActivity.EXTRA_SERVICE);
        }
        showService();
        view.findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        view.findViewById(R.id.create_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginActivity) getActivity()).startRegistration();
            }
        });
        return view;
    }

    private void signIn() {
        // Only the login is trimmed; the password is taken exactly as typed.
        String login = mLogin.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
            showError(getString(R.string.login_error_empty));
            return;
        }
        // A login with no '@' gets the service's default domain appended, e.g. "user" becomes
        // "user" plus that domain; with no service it goes as typed.
        if (login.indexOf('@') < 0 && mService != null) {
            login = login + EmailServiceResources.MailServiceResources.fromString(mService, Authenticator.ACCOUNT_TYPE).getDefaultDomain();
        }
        // An earlier error is hidden only once the fields pass the check.
        mError.setVisibility(View.GONE);
        ((LoginActivity) getActivity()).signIn(login, password);
    }

    public void setService(String service) {
        mService = service;
        // Before the view exists only the field is set; onCreateView shows it later.
        if (mLogo != null) {
            showService();
        }
    }

    private void showService() {
        EmailServiceResources.MailServiceResources resources = mService == null ? null
                : EmailServiceResources.MailServiceResources.fromString(mService, Authenticator.ACCOUNT_TYPE);
        // Otherwise the logo is hidden, including one shown for an earlier service.
        if (resources != null && resources.showLogo() && resources.getLogoResourceId() > 0) {
            mLogo.setImageResource(resources.getLogoResourceId());
            mLogo.setVisibility(View.VISIBLE);
        } else {
            mLogo.setVisibility(View.GONE);
        }
    }

    public void showError(String error) {
        // Ignored until the view exists.
        if (mError != null) {
            mError.setText(error);
            mError.setVisibility(View.VISIBLE);
        }
    }
}

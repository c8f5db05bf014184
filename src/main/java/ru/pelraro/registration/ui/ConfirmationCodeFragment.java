/*
 * Shows the address of the created mailbox and, when the confirm button is tapped, signs in with
 * the stored e-mail and password. The sign-in runs as an AuthTokenCommand through the context's
 * RequestArbiter, and its result is observed on the main thread. An OK status records the
 * registration in the default shared preferences and hands the status data, read as a String, to
 * ConfirmationActivity.onAccountRegistered. Any other status, or an error, shows a network message
 * in the status view. The arguments must carry an AccountData under
 * ConfirmationActivity.EXTRA_ACCOUNT_DATA.
 */
package ru.pelraro.registration.ui;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.mailbox.cmd.server.AuthTokenCommand;
import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.CommandCallbacks;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.registration.Statistic;

/**
 * Confirms the new mailbox by signing in to it with the registered password; the server answer
 * (the session) completes the registration.
 */
public class ConfirmationCodeFragment extends Fragment {

    /**
     * Status line under the button; it is made visible after a failed attempt, and nothing here
     * hides it again.
     */
    private TextView mStatus;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.confirmation_fragment, container, false);
        // Read once per view and captured as final, so every tap of the button sends the same
        // data. getArguments() must be set, or this line throws a NullPointerException.
        final AccountData data = (AccountData) getArguments().getSerializable(ConfirmationActivity.EXTRA_ACCOUNT_DATA);
        ((TextView) view.findViewById(R.id.text)).setText(getString(R.string.registration_created, data.getEmail()));
        mStatus = view.findViewById(R.id.error);
        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm(data);
            }
        });
        return view;
    }

    /**
     * The command runs asynchronously, so this returns at once and the answer arrives in the
     * callbacks below.
     */
    private void confirm(final AccountData data) {
        new AuthTokenCommand(getContext(), data.getEmail(), data.getPassword()).execute(RequestArbiter.fromContext(getContext()))
                .observe(CommandExecutors.mainThread(), new CommandCallbacks.CommandCallback<CommandStatus<?>>() {
                    @Override
                    public void onDone(CommandStatus<?> status) {
                        // The answer can arrive after the fragment was detached; getContext() and
                        // getActivity() could then be null, so the result is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        if (status instanceof CommandStatus.OK) {
                            // Marks in the default preferences that a registration succeeded,
                            // before the activity is told.
                            Statistic.setRegistrationFlag(PreferenceManager.getDefaultSharedPreferences(getContext()), true);
                            ((ConfirmationActivity) getActivity()).onAccountRegistered(data.getEmail(), data, (String) status.getData());
                        } else {
                            // Every status other than OK shows the same network message, whatever
                            // its kind.
                            mStatus.setText(R.string.login_error_network);
                            mStatus.setVisibility(View.VISIBLE);
                        }
                    }

                    // A cancelled command shows nothing and leaves the form as it was.
                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onError(Exception e) {
                        if (isAdded()) {
                            mStatus.setText(R.string.login_error_network);
                            mStatus.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
}

/*
 * Builds a vertical list in code, one row per suggested login, each with an avatar and the login
 * text. The host must be a LoginActivity: rows ask it to load avatars and report taps to it. The
 * first fill uses getSuggestSettings; the activity can refill the list later through
 * applySettings.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers the device's accounts (of the account types and mail domains the settings name) that the
 * app does not hold yet; a tap signs in with that login.
 */
public abstract class LoginSuggestFragment extends Fragment {

    /**
     * Null until the view is created; applySettings does nothing before then.
     */
    private LinearLayout mList;

    public interface LoginSuggestSettings {
        List<String> getDomainsForSignInSuggests();

        List<String> getAccountManagerTypesForSignInSuggests();
    }

    public abstract LoginSuggestSettings getSuggestSettings();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mList = new LinearLayout(getContext());
        mList.setOrientation(LinearLayout.VERTICAL);
        applySettings(getSuggestSettings());
        return mList;
    }

    public void applySettings(LoginSuggestSettings settings) {
        // Skips calls that come before the view exists or after the fragment has left its
        // activity.
        if (mList == null || getActivity() == null) {
            return;
        }
        // Rows are rebuilt from scratch, so repeated calls never duplicate them.
        mList.removeAllViews();
        for (final String login : findSuggestions(settings)) {
            mList.addView(createRow(login));
        }
    }

    private List<String> findSuggestions(LoginSuggestSettings settings) {
        List<String> result = new ArrayList<>();
        AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(getContext());
        for (String type : settings.getAccountManagerTypesForSignInSuggests()) {
            for (Account account : accountManager.getAccountsByType(type)) {
                // The account's domain must appear in the settings' domain list; the list is asked
                // for again for every account.
                boolean domainAllowed = settings.getDomainsForSignInSuggests().contains(Authenticator.getDomain(account.name));
                if (domainAllowed && !result.contains(account.name)
                        && !LoginScreenFragment.hasAccount(getContext(), account.name, Authenticator.ACCOUNT_TYPE)) {
                    result.add(account.name);
                }
            }
        }
        return result;
    }

    private View createRow(final String login) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Avatars are square, with the side taken from one dimension resource.
        int size = getResources().getDimensionPixelSize(R.dimen.login_suggest_avatar_size);
        ImageView avatar = new ImageView(getContext());
        row.addView(avatar, new LinearLayout.LayoutParams(size, size));
        ((LoginActivity) getActivity()).loadAvatar(avatar, login, R.drawable.avatar);
        TextView text = new TextView(getContext());
        text.setText(login);
        row.addView(text);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginActivity) getActivity()).onSuggestChosen(login);
            }
        });
        return row;
    }
}

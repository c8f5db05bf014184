/*
 * Shows a greeting with the added login and a continue button that ends the flow through
 * onAuthFinished, and logs a "Welcome_View" event when the view is built.
 */
package ru.pelraro.mailapp;

import android.content.Context;
import android.view.View;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.auth.LoginActivity;

/**
 * Last step of adding an account: greets the account that was added.
 */
public class WelcomeFragment extends LoginStepFragment {

    @Override
    @Analytics
    protected void buildStep() {
        // The login comes from the EXTRA_LOGIN argument; without arguments it is null.
        String login = getArguments() != null ? getArguments().getString(LoginActivity.EXTRA_LOGIN) : null;
        addText(getString(R.string.login_welcome, login));
        addButton(R.string.login_continue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoginActivity().onAuthFinished();
            }
        });
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        // The event is sent only when the host context does not implement AnalyticsExempt; since
        // this runs in buildStep, every view creation logs it once.
        if (!(context instanceof AnalyticsExempt)) {
            AnalyticsTracker.from(context).logEvent("Welcome_View", params);
        }
    }
}

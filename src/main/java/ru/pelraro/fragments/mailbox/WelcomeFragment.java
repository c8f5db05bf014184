/*
 * Welcome screen that lives inside WelcomeActivity and shows the account name with two buttons.
 * Done finishes the activity with RESULT_OK, and add account finishes it with result code 2. A
 * result from the add-account chooser, whether OK or cancelled, also finishes the activity with
 * RESULT_OK. Creating the view requests a threads setting sync when the current mailbox supports
 * threads.
 */
package ru.pelraro.fragments.mailbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.WelcomeActivity;

public class WelcomeFragment extends BaseMailFragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.welcome_fragment, container, false);
        TextView accountText = (TextView) content.findViewById(R.id.welcome_account);
        View doneButton = content.findViewById(R.id.welcome_done);
        doneButton.setOnClickListener(new DoneClickListener());
        View addAccountButton = content.findViewById(R.id.welcome_add_account);
        addAccountButton.setOnClickListener(new AddAccountClickListener());
        // Casts the host activity to WelcomeActivity, so the fragment only works inside that
        // activity.
        accountText.setText(((WelcomeActivity) getActivity()).getAccountName());
        // Runs on each view creation, so a recreated view can request the sync again.
        syncThreadsSettings();
        return content;
    }

    private void syncThreadsSettings() {
        CommonDataManager from = CommonDataManager.from(getContext());
        MailboxContext mailboxContext = from.getMailboxContext();
        if (mailboxContext.isFeatureSupported(MailFeature.THREADS)) {
            from.requestThreadsSettingSync(mailboxContext);
        }
    }

    private void finishActivity() {
        getActivity().finish();
    }

    @Override
    public void handleActivityResult(RequestCode requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        boolean success = resultCode == Activity.RESULT_OK;
        boolean cancelled = resultCode == Activity.RESULT_CANCELED;
        // Any other result or request code is ignored and the activity stays open.
        if ((success || cancelled) && requestCode == RequestCode.ADD_ACCOUNT_FROM_CHOOSER) {
            getActivity().setResult(Activity.RESULT_OK);
            finishActivity();
        }
    }

    private class DoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            getActivity().setResult(Activity.RESULT_OK);
            finishActivity();
        }
    }

    private class AddAccountClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 2 is a raw result code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so the
            // caller can tell this exit apart from Done.
            getActivity().setResult(2);
            finishActivity();
        }
    }
}

/*
 * Opens either the edit or the add filter screen, chosen by the intent action, for an account that
 * defaults to the current mailbox profile's login. A non-empty account_name extra replaces that
 * default. Edit passes the filter_id extra and add passes the from_emails array. onCreate, onStart
 * and onResume record their times with AppStartTrace.
 */
package ru.pelraro.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.my.mail.R;

import ru.pelraro.fragments.mailbox.EditFilterFragment;
import ru.pelraro.fragments.mailbox.NewFilterFragment;

public class NewFilterActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.ui.NewFilterActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // Only on first creation, since after recreation the fragment manager restores the
        // existing fragment.
        if (savedInstanceState == null) {
            // Read before the intent is examined, so the profile is consulted even when the intent
            // supplies the account.
            String accountName = getDataManager().getMailboxContext().getProfile().getLogin();
            if(getIntent() != null) {
                String intentAccountName = getIntent().getStringExtra("account_name");
                if(!TextUtils.isEmpty(intentAccountName)) {
                    accountName = intentAccountName;
                }
                // The action string is compared with string resources. Any action matching neither
                // adds no fragment and leaves the container empty.
                if(getIntent().getAction().equals(getString(R.string.action_edit_filter))) {
                    addFragment(R.id.fragment_container, EditFilterFragment.newInstance(getIntent().getStringExtra("filter_id"), accountName));
                } else if(getIntent().getAction().equals(getString(R.string.action_add_filter))) {
                    addFragment(R.id.fragment_container, NewFilterFragment.newInstance(accountName, getIntent().getStringArrayExtra("from_emails")));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.ui.NewFilterActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.ui.NewFilterActivity");
        super.onStart();
    }
}

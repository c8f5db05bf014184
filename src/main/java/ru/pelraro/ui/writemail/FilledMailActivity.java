/*
 * Base editor for messages that start from prepared parameters. WriteActivity's access event calls
 * createContentFragment, which reads parameters with getNewMailParameters and hands them to
 * createFragment. Subclasses override one of these two hooks, either to obtain parameters
 * differently or to build a different fragment. onCreate also sends an account-change access event
 * after the parent has set up the screen.
 */
package ru.pelraro.ui.writemail;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.perf.metrics.AppStartTrace;

import ru.pelraro.fragments.mailbox.newmail.BaseNewMailFragment;
import ru.pelraro.fragments.mailbox.newmail.NewMailFragment;
import ru.pelraro.mailbox.cmd.database.SelectMailContent;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.share.NewMailParameters;
import ru.pelraro.ui.BaseMailActivity;

public class FilledMailActivity extends WriteActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.ui.writemail.FilledMailActivity");
        super.onCreate(savedInstanceState);
        sendAccessEvent(new BaseMailActivity.ChangeAccountAccessEvent(getAccessor()));
    }

    protected NewMailParameters getNewMailParameters() {
        Intent intent = getIntent();
        // Returns null when the extra is absent, and that null reaches createFragment unchanged. A
        // value of another type fails the cast with ClassCastException.
        return (NewMailParameters) intent.getSerializableExtra("extra_new_mail_params");
    }

    @Override
    protected NewMailFragment createContentFragment() throws AccessibilityException {
        NewMailParameters parameters = getNewMailParameters();
        return createFragment(parameters);
    }

    protected NewMailFragment createFragment(NewMailParameters parameters) {
        // The default fragment gets an empty content-type array.
        return BaseNewMailFragment.newInstance(parameters, new SelectMailContent.ContentType[0]);
    }

    // Whether the screen was opened from the folder with id 500000
    public boolean isPreviousFolderSpecial(){
        // A missing extra defaults to -1, so the check is false when no folder was passed.
        long previousFolder = getIntent().getLongExtra("previous_folder",-1);
        if (previousFolder == 500000L) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.ui.writemail.FilledMailActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.ui.writemail.FilledMailActivity");
        super.onStart();
    }

}

/*
 * Wraps the file browser with custom open and close transitions and launch-time records. It
 * finishes at once when write access to external storage has not been granted.
 */
package ru.pelraro.ui;

import android.os.Bundle;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.my.mail.R;

import ru.pelraro.filemanager.FileBrowserActivity;
import ru.pelraro.mailbox.content.Permission;

public class MailFileBrowserActivity extends FileBrowserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.ui.MailFileBrowserActivity");
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_in, R.anim.activity_exit_in);

        // Checked after super.onCreate, so the browser's own setup has already run when the
        // activity finishes.
        if (!Permission.WRITE_EXTERNAL_STORAGE.isGranted(this)) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set on pause so the exit animations are used for the transition away from this activity.
        overridePendingTransition(R.anim.activity_open_out, R.anim.activity_exit_out);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.ui.MailFileBrowserActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.ui.MailFileBrowserActivity");
        super.onStart();
    }
}

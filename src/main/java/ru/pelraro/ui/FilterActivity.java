/*
 * Hosts the filters list screen: on first creation it puts a FiltersFragment built from the
 * launching intent into the fragment container. onCreate, onStart and onResume each record their
 * time with Firebase Performance's AppStartTrace before calling super.
 */
package ru.pelraro.ui;

import android.os.Bundle;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.my.mail.R;

import ru.pelraro.fragments.mailbox.FiltersFragment;

public class FilterActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.ui.FilterActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // After recreation the fragment manager restores the fragment, so adding only when there
        // is no saved state avoids a duplicate.
        if (savedInstanceState == null) {
            addFragment(R.id.fragment_container, FiltersFragment.newInstance(getIntent()));
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.ui.FilterActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.ui.FilterActivity");
        super.onStart();
    }
}

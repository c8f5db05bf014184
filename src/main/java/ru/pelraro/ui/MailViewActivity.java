/*
 * Screen showing one mail. It sets up the toolbar with an up button and a snackbar area, then adds
 * a MailViewFragment for the header info in its intent, but only on first creation.
 */
package ru.pelraro.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.fragments.mailbox.MailItemsCallback;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.mailbox.content.SnackbarUpdater;
import ru.pelraro.util.BaseAppReporter;

/**
 * Shows the message of the "extra_mail_header_info" extra (the "read message" actions of the
 * header infos).
 */
public class MailViewActivity extends BaseMailActivity implements MailItemsCallback {

    private SnackbarUpdater mSnackbarUpdater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailview_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mSnackbarUpdater = new SnackbarUpdater((ViewGroup) findViewById(R.id.coordinator_layout), LayoutInflater.from(this), this);
        // A missing header info closes the screen right after its views are set up.
        MailViewFragment.HeaderInfo<?> headerInfo = getIntent().getParcelableExtra(MailViewFragment.EXTRA_HEADER_INFO);
        if (headerInfo == null) {
            finish();
            return;
        }
        // After recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            addFragment(R.id.fragment_container, MailViewFragment.newInstance(headerInfo));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean showSnackbar(String message, BaseAppReporter.Period period) {
        // Snackbars go to the coordinator layout instead of the content root the base class uses.
        mSnackbarUpdater.show(message, period.getSnackbarValue());
        return true;
    }
}

/*
 * Activity that shows the address-book fragment and also acts as a picker. Choosing a contact
 * returns its email and display name with RESULT_OK and closes the activity. Snackbars are shown
 * inside the coordinator layout. Lifecycle times go to AppStartTrace before each super call.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.my.mail.R;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.fragments.mailbox.AddressBookFragment;
import ru.pelraro.fragments.mailbox.MailItemsCallback;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.SnackbarUpdater;
import ru.pelraro.mailbox.content.contact.Contact;
import ru.pelraro.util.BaseAppReporter;

public class AddressBookActivity extends BaseMailActivity implements MailItemsCallback, OnMailActivityCreate {

    private SnackbarUpdater snackbarUpdater;

    @Override
    @Analytics
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.ui.AddressBookActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addressbook);
        snackbarUpdater = new SnackbarUpdater((ViewGroup) findViewById(R.id.coordinator_layout), LayoutInflater.from(getContext()), getContext());
        // Added only on first creation; after a recreate the fragment manager restores it, and
        // adding again would stack a second copy.
        if (savedInstanceState == null) {
            addFragment(R.id.fragment_container, createFragment());
        }

        LinkedHashMap<String, String> segmentationFieldsMap = new LinkedHashMap<>();
        // Contacts_View is sent with an empty segmentation map, and skipped for subclasses that
        // implement AnalyticsExempt.
        if(!(this instanceof AnalyticsExempt)) {
            AnalyticsTracker.from(this).logEvent("Contacts_View", segmentationFieldsMap);
        }
    }

    protected AddressBookFragment createFragment(){
        return AddressBookFragment.newInstance();
    }

    @Override
    public void onContactPicked(Contact contact) {
        final Intent result = new Intent();
        // Callers read "contact_email" and "contact_display_name" from the result intent.
        result.putExtra("contact_email", contact.getEmail());
        result.putExtra("contact_display_name", contact.getDisplayName());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onFolderLoginCancelled(MailBoxFolder mailBoxFolder){
        finish();
    }

    @Override
    public boolean showSnackbar(String text, BaseAppReporter.Period period) {
        // Maps the period to a snackbar duration and always reports the snackbar as shown.
        snackbarUpdater.show(text, period.getSnackbarValue());
        return true;
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.ui.AddressBookActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.ui.AddressBookActivity");
        super.onStart();
    }
}

/*
 * Composes a feedback mail: restoreFields fills the To field and subject from string resources,
 * and the body template replaces the signature with a footer holding the app's version name, the
 * device model and the Android release.
 */
package ru.pelraro.fragments.mailbox.newmail;

import android.os.Build;

import com.my.mail.R;

import ru.pelraro.utils.address.AddressParser;

/**
 * A mail to the app's support address, with the app and device versions under the text.
 */
public class FeedbackFragment extends NewMailFragment {

    public static FeedbackFragment newInstance() {
        FeedbackFragment fragment = new FeedbackFragment();
        // An empty bundle is still set, so initContent is given a non-null bundle.
        fragment.setArguments(new android.os.Bundle());
        return fragment;
    }

    @Override
    protected void restoreFields() {
        toRecipients = AddressParser.parse(getString(R.string.feedback_address));
        subject = getString(R.string.feedback_subject);
    }

    @Override
    protected String getEditableBodyTemplate() {
        String version;
        try {
            // The version is read from this app's own package info; if the lookup fails, the
            // footer shows an empty version and the screen still opens.
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            version = "";
        }
        return "\n\n--\n" + getString(R.string.feedback_footer, version, Build.MODEL, Build.VERSION.RELEASE);
    }
}

/*
 * Builds the chooser from every MailServiceResources value: a title, one clickable logo per
 * service allowed to show one, and a final button for OTHER. Each choice calls selectDomain on the
 * hosting LoginActivity with that service's name and true.
 */
package ru.pelraro.mailapp;

import android.view.View;
import android.widget.ImageView;

import com.my.mail.R;

import ru.pelraro.auth.EmailServiceResources;

/**
 * Lists the mail services that have a logo; the one tapped is the service the sign-in form is
 * for. "Other" signs in with any address.
 */
public class ServiceChooserFragment extends LoginStepFragment {

    @Override
    protected void buildStep() {
        addText(getString(R.string.login_choose_service));
        for (final EmailServiceResources.MailServiceResources service : EmailServiceResources.MailServiceResources.values()) {
            // Services whose showLogo is false, or whose logo id is not positive, get no logo
            // here.
            if (!service.showLogo() || service.getLogoResourceId() <= 0) {
                continue;
            }
            ImageView logo = new ImageView(getContext());
            logo.setImageResource(service.getLogoResourceId());
            // The default domain serves as the image's accessibility description, since the logo
            // has no text.
            logo.setContentDescription(service.getDefaultDomain());
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // service is final so the listener captures the value of this loop pass, not
                    // the last one.
                    getLoginActivity().selectDomain(service.getService(), true);
                }
            });
            addView(logo);
        }
        addButton(R.string.login_other_service, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoginActivity().selectDomain(EmailServiceResources.MailServiceResources.OTHER.getService(), true);
            }
        });
    }
}

/*
 * Each constant's apply builds its views through the FooterActions callbacks and places them in
 * the footer container at a fixed placement. ADD_CONTACT and UNSUBSCRIBE add a card whose button
 * calls back into the matching action, while DISABLED clears the card slot and adds a blank frame.
 * The container is addressed by placement, so CARD is the slot the first two fill and DISABLED
 * empties.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.my.mail.R;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.mailbox.content.MailInfo;
import ru.pelraro.mailbox.content.MetaContact;
import ru.pelraro.utils.PhoneUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Footer variants; each one applies its views to the given footer container.
 */
@LogConfig(logLevel = Level.D, logTag = "MailFooterState")
public enum MailFooterState {
    ADD_CONTACT {
        @Override
        @Analytics
        public void apply(Context context, String from, @Nullable MetaContact metaContact,
                          final MailFooterState.FooterActions actions, FooterContainer<MailViewFragment.Placement> footer) {
            // No card is built unless the contact has a non-empty name; the analytics event below
            // is still logged in that case.
            if (metaContact != null && !TextUtils.isEmpty(metaContact.getName())) {
                MailInfo info = MailInfo.fromMeta(metaContact);
                final MailFooterView view = actions.createFooterCard(info, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions.onAddContactClicked();
                    }
                });
                // Each description line is followed by a newline, and the last one is cut off
                // below; for example, an email and a phone give "email\nphone\n", trimmed to
                // "email\nphone".
                StringBuilder description = new StringBuilder("");
                // The address is added only when it differs from the display name, so the same
                // text is not shown twice.
                if (!TextUtils.equals(info.getName(), info.getEmail())) {
                    description.append(info.getEmail()).append("\n");
                }

                if (!TextUtils.isEmpty(metaContact.getAbout())) {
                    description.append(metaContact.getAbout()).append("\n");
                }

                if (!TextUtils.isEmpty(metaContact.getPhone())) {
                    description.append(PhoneUtils.normalizePhone(metaContact.getPhone())).append("\n");
                }

                // Drops the trailing newline; an empty builder gives an empty string, which avoids
                // calling substring(0, -1).
                final String descriptionString = (description.length() > 0) ? description.substring(0, description.length() - 1) : "";
                view.setDescription(descriptionString);
                view.setButtonText(view.getResources().getString(R.string.add_to_contacts));
                footer.addItem(view, MailViewFragment.Placement.CARD);
            }
            final LinkedHashMap<String, String> params = new LinkedHashMap<>();
            // Contexts marked AnalyticsExempt skip the view event; the params map is sent empty.
            if (!(context instanceof AnalyticsExempt)) {
                AnalyticsTracker.from(context).logEvent("AddContact_Dialogue_View", params);
            }
        }
    },
    UNSUBSCRIBE {
        @Override
        public void apply(Context context, String from, @Nullable MetaContact metaContact,
                          final MailFooterState.FooterActions actions, FooterContainer<MailViewFragment.Placement> footer) {
            // This card is built from the sender token rather than a contact, so it does not
            // depend on metaContact, which may be null here.
            MailInfo info = MailInfo.fromToken(from);
            final MailFooterView view = actions.createFooterCard(info, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actions.onUnsubscribeClicked();
                }
            });
            // The sender's email is filled into the localized description text.
            String unsubString = view.getResources().getString(R.string.unsubscribe_description, info.getEmail());
            view.setDescription(unsubString);
            view.setButtonText(view.getResources().getString(R.string.action_unsubscribe_label));
            footer.addItem(view, MailViewFragment.Placement.CARD);
        }
    },
    DISABLED {
        @Override
        public void apply(Context context, String from, MetaContact metaContact, FooterActions actions,
                          FooterContainer<MailViewFragment.Placement> footer) {
            // Inflated without a parent, so no parent layout parameters are applied to the view.
            final View emptyView = LayoutInflater.from(context).inflate(R.layout.footer_blank, null);
            // Any existing card is removed first, so switching to DISABLED replaces a card added
            // earlier.
            footer.removeItem(MailViewFragment.Placement.CARD);
            footer.addItem(emptyView, MailViewFragment.Placement.BLANK_FRAME);
        }
    };

    private static final Log LOG = Log.getLog(MailFooterState.class);

    /**
     * Host callbacks: building the card view and the handlers the card buttons call.
     */
    public interface FooterActions {
        MailFooterView createFooterCard(MailInfo info, View.OnClickListener clickListener);

        void onUnsubscribeClicked();

        void onAddContactClicked();
    }

    public abstract void apply(Context context, String from, MetaContact metaContact,
                               FooterActions actions, FooterContainer<MailViewFragment.Placement> container);
}

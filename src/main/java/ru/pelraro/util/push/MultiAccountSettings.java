/*
 * Mailbox request parameters holding one push settings entry per profile, each built with the same
 * token, GCM flag and filter accessor. Validity is fixed in the constructor. removeSettingsFor can
 * shrink the list later without recomputing it. Equality and hashing combine the superclass state
 * with the settings list and the validity flag.
 */
package ru.pelraro.util.push;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.mailbox.cmd.server.MailboxParams;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.pushfilters.FilterAccessor;

public class MultiAccountSettings extends MailboxParams {

    private final List<RootPushSettings> mSettings = new ArrayList<>();
    private final boolean mIsValid;

    public MultiAccountSettings(MailboxContext context, Context appContext, boolean canUseGcm, String pushToken, List<MailboxProfile> profiles, FilterAccessor filterAccessor) {
        super(context);
        boolean isValid = true;
        for (int i = 0; i < profiles.size(); i++) {
            MailboxProfile profile = profiles.get(i);
            mSettings.add(new RootPushSettings(appContext, canUseGcm, profile.getLogin(), pushToken,
                    filterAccessor));
            // An empty token marks the whole set invalid. With zero profiles the loop never runs,
            // so mIsValid stays true even for an empty token.
            isValid &= !TextUtils.isEmpty(pushToken);
        }
        mIsValid = isValid;
    }

    public RootPushSettings[] getSettings() {
        // Builds a new array each call; changing it does not touch mSettings.
        return mSettings.toArray(new RootPushSettings[mSettings.size()]);
    }

    /**
     * Removes every entry with a matching login, duplicates included; mIsValid is not
     * recalculated.
     */
    public void removeSettingsFor(String login) {
        Iterator<RootPushSettings> iterator = mSettings.iterator();
        while (iterator.hasNext()) {
            RootPushSettings next = iterator.next();
            if (next.getLogin().equals(login)) {
                iterator.remove();
            }
        }
    }

    @Override
    public String toString() {
        return Arrays.toString(getSettings());
    }

    public boolean isValid() {
        return mIsValid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Superclass state must also match, in step with hashCode, which folds in
        // super.hashCode().
        if (!super.equals(o)) return false;

        MultiAccountSettings that = (MultiAccountSettings) o;

        if (mIsValid != that.mIsValid) return false;
        if (mSettings != null ? !mSettings.equals(that.mSettings) : that.mSettings != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Uses the same fields as equals, so equal objects hash alike.
        result = 31 * result + (mSettings != null ? mSettings.hashCode() : 0);
        result = 31 * result + (mIsValid ? 1 : 0);
        return result;
    }
}

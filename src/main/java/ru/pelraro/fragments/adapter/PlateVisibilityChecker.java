/*
 * Decides whether a plate may be shown. The base check needs the current folder id to be 0 and the
 * connection quality to be GOOD or EXCELLENT. Each nested checker adds its own condition to that
 * check: brand flags, dismissed or hidden settings, device accounts not yet signed in to the app,
 * a share target, a pending permission request, or rules attached to a custom plate. Static
 * helpers read device accounts through AccountManager and keep names that are valid emails not yet
 * authorized here. CustomPlateChecker also writes formatted text into the plate info while it
 * checks.
 */
package ru.pelraro.fragments.adapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableString;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.Transformer;

import ru.pelraro.ConnectionQualityProvider;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.LoginScreenFragment;
import ru.pelraro.fragments.mailbox.MailsFragment;
import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.mailapp.markdown.MarkdownConverter;
import ru.pelraro.mailapp.markdown.ParseException;
import ru.pelraro.mailapp.markdown.context.EntityContext;
import ru.pelraro.mailapp.markdown.entity.PrepareEntityException;
import ru.pelraro.mailapp.markdown.variable.Variable;
import ru.pelraro.mailapp.markdown.variable.VariableFormatException;
import ru.pelraro.mailbox.content.CustomPlateInfo;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.Permission;
import ru.pelraro.mailbox.content.Plate;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.update.CustomPlateButtonAction;
import ru.pelraro.util.OnlineChecker;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.safeutils.SafePackageInfoQuery;

/**
 * Принимает решение о необходимости отобразить плашку
 */
@LogConfig(logLevel = Level.D, logTag = "PlateShownChecker")
public abstract class PlateVisibilityChecker {

    private static final Log log = Log.getLog(PlateVisibilityChecker.class);

    /**
     * @param activity         активити в котором собираемся показывать плашку
     * @param plate описание плашки
     */
    public boolean shouldBeShown(Activity activity, Plate plate) {
        // The quality provider is located through the activity, so the Locator must be able to
        // supply it in that context.
        ConnectionQualityProvider connectionQualityProvider = Locator.from(activity).locate(ConnectionQualityProvider.class);
        ConnectionQuality quality = connectionQualityProvider.getConnectionQuality();

        // Any quality other than GOOD or EXCELLENT counts as offline for plates, even when a
        // connection exists.
        boolean isOnline = quality == ConnectionQuality.GOOD || quality == ConnectionQuality.EXCELLENT;

        log.d("shouldBeShown: " + quality.name());

        // The folder condition is checked first, so with another folder selected the result is
        // false whatever the connection is.
        return getCurrentFolderId(activity.getApplicationContext()) == 0L && isOnline;
    }

    /**
     * Protected so subclasses can supply the folder id some other way.
     */
    protected long getCurrentFolderId(Context context) {
        return CommonDataManager.from(context).getCurrentFolderId();
    }

    private static Account[] getGoogleAccounts(Context context) {
        return AccountManager.get(context.getApplicationContext()).getAccountsByType("com.google");
    }

    private static boolean canHandleShareIntent(Context context, String packageName) {
        // Builds a text/plain SEND intent limited to one package and resolves it. A failed or
        // empty query yields the null default, which gives false.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        ComponentName cmp =
                SafePackageInfoQuery.from(context).resolveActivity(intent).withDefault(null).execute();

        return cmp != null;
    }

    /**
     * @param context текущий Context
     * @return емейлы свободных аккаунтов, на которые не производилась авторизация в приложении
     */
    public static Set<String> getFreeEmailAccounts(Context context) {
        // Reads every device account of every type, not just one account type.
        Account[] accounts = AccountManager.get(context.getApplicationContext()).getAccounts();
        log.d("unmodifiableAccounts = " + Arrays.toString(accounts));

        Set<String> freeAccounts = filterFreeAccounts(context, accounts);
        log.d("getFreeEmailAccounts = " + freeAccounts);
        return freeAccounts;
    }

    /**
     * @param context текущий Context
     * @return Google-аккаунты, на которые не производилась авторизация в приложении
     */
    public static Set<String> getFreeGoogleAccounts(Context context) {
        Set<String> freeGoogleAccounts = filterFreeAccounts(context, getGoogleAccounts(context));
        log.d("getFreeGoogleAccounts = " + freeGoogleAccounts);
        return freeGoogleAccounts;
    }

    private static boolean isFacebookInstalled(Context context) {
        boolean fbInstalled = PreferenceManager
                .getDefaultSharedPreferences(context)
                .getBoolean("fb_installed", false);

        final OnlineChecker onlineChecker = Locator.from(context).locate(OnlineChecker.class);

        // The stored flag alone is enough. The account lookup runs only when the flag is false and
        // the device is online.
        return fbInstalled || (onlineChecker.isOnline() && hasFacebookAccount(context));
    }

    private static boolean hasFacebookAccount(Context context) {
        return AccountManager
                .get(context.getApplicationContext())
                .getAccountsByType("com.facebook.auth.login")
                .length > 0;
    }

    @NonNull
    private static Set<String> filterFreeAccounts(Context context, Account[] accounts) {
        // The array is copied into an ArrayList because CollectionUtils.filter removes entries in
        // place, and Arrays.asList is fixed-size.
        List<Account> list = new ArrayList<>(Arrays.asList(accounts));
        CollectionUtils.filter(list, new FreeEmailAccountPredicate(context));

        Collection<String> collect = CollectionUtils.collect(list, new AccountEmailTransformer());

        // The HashSet drops duplicate names and keeps no order.
        return new HashSet<>(collect);
    }

    protected boolean isDefaultBrand() {
        // The default brand is the case where none of the three partner checks is true.
        return !isFirstPartnerBrand() && !isSecondPartnerBrand() && !isThirdPartnerBrand();
    }

    protected boolean isSocialShareAvailable() {
        // True under the UI test check, or when com.facebook.share.widget.a.e() returns true and
        // the brand is home, global or first partner.
        return isMailUiTest() || (com.facebook.share.widget.a.e() && (isHomeBrand() || isGlobalBrand() || isFirstPartnerBrand()));
    }

    // build type and distribution brand are fixed at build time
    private boolean isMailUiTest() {
        return "mailUiTest".equals("release");
    }

    private static boolean isFirstPartnerBrand() {
        return "first_partner".equals("global_brand");
    }

    private static boolean isSecondPartnerBrand() {
        return "second_partner".equals("global_brand");
    }

    private static boolean isThirdPartnerBrand() {
        return "third_partner".equals("global_brand");
    }

    private static boolean isGlobalBrand() {
        return "global_brand".equals("global_brand");
    }

    private static boolean isHomeBrand() {
        return "home_brand".equals("global_brand");
    }

    private static class FreeEmailAccountPredicate implements Predicate<Account> {

        private final Context context;

        public FreeEmailAccountPredicate(Context context) {
            this.context = context;
        }

        @Override
        public boolean evaluate(Account acc) {
            // Accounts that fail this test are removed from the list by CollectionUtils.filter.
            return isEligibleAccount(acc);
        }

        public boolean isEligibleAccount(Account acc) {
            final String accName = acc.name;
            boolean hasAccount = LoginScreenFragment.isValidEmail(accName);
            // Computed even when the name is not a valid email, because the three results are
            // combined only at the end.
            boolean accExist = isAccountAuthorized(context, accName);
            log.d("acc = " + acc + " accName = " + accName);
            log.d("acc = " + acc + " validEmail = " + hasAccount);
            log.d("acc = " + acc + " hasAccount = " + accExist);
            // Keeps an account only if its name is a valid email, is not yet authorized in the app
            // and passes the name rule. Example: a valid address with no app account is kept.
            return hasAccount && !accExist && isAllowedAccountName(accName);
        }

    }

    private static class AccountEmailTransformer implements Transformer<Account, String> {
        @Override
        public String transform(Account input) {
            // Maps each kept account to its name, which becomes the returned email string.
            return getAccountName(input);
        }

        public String getAccountName(Account acc) {
            return acc.name;
        }

    }

    private static boolean isAccountAuthorized(Context context, String accName) {
        // Asks LoginScreenFragment whether the app's own account type already holds an account
        // with this name.
        return LoginScreenFragment.hasAccount(context, accName, "com.my.mail");
    }

    private static boolean isAllowedAccountName(String accName) {
        return "com.my.mail".contains("com.my.mail") || !Authenticator.getDomain(accName).equalsIgnoreCase("mail.example");
    }

    public static class SocialNetworkPlateChecker extends PlateVisibilityChecker {
        @Override
        public boolean shouldBeShown(Activity activity, Plate plate) {
            // Adds a brand rule to the base check: home, global or first partner.
            return super.shouldBeShown(activity, plate) &&
                    (isHomeBrand() || isGlobalBrand() || isFirstPartnerBrand());
        }
    }

    public static class UnifiedSharePlateChecker extends PlateVisibilityChecker {
        @Override
        public boolean shouldBeShown(Activity activity, Plate plate) {
            // Because of short-circuiting, the share intent is resolved only after the base and
            // brand checks pass. The plate must then have a social share type.
            return super.shouldBeShown(activity, plate)
                    && (isHomeBrand() || isGlobalBrand())
                    && canHandleShareIntent(activity, plate.getSocialShareType().getPkg());
        }
    }

    public static class AdsEnabledPlateChecker extends PlateVisibilityChecker {
        @Override
        public boolean shouldBeShown(Activity activity, Plate plate) {
            // Adds the social share availability rule to the base check.
            return super.shouldBeShown(activity, plate) && isSocialShareAvailable();
        }
    }

    public static class GoogleAccountPlateChecker extends PlateVisibilityChecker {
        @Override
        public boolean shouldBeShown(Activity activity, Plate plate) {
            // Needs at least one account of the type read by getGoogleAccounts, and the plate must
            // not have been dismissed in settings.
            return super.shouldBeShown(activity, plate)  && getGoogleAccounts(activity.getApplicationContext()).length > 0 &&
                    !BaseSettingsActivity.isGooglePlateDismissed(activity.getApplicationContext());
        }
    }

    public static class FacebookInstalledPlateChecker extends PlateVisibilityChecker {
        @Override
        public boolean shouldBeShown(Activity activity, Plate plate) {
            // The dismissed flag is checked before isFacebookInstalled, so a dismissed plate never
            // triggers the online and account lookups.
            return super.shouldBeShown(activity, plate)
                    && !BaseSettingsActivity.isFacebookPlateDismissed(activity.getApplicationContext())
                    && isFacebookInstalled(activity.getApplicationContext())
                    && (isHomeBrand() || isGlobalBrand());
        }

    }

    public static class SettingsDisabledPlateChecker extends PlateVisibilityChecker {
        @Override
        public boolean shouldBeShown(Activity activity, Plate plate) {
            // The settings flag comes first, so a disabled plate skips the connection and folder
            // check.
            return !BaseSettingsActivity.isSettingsPlateDisabled(activity) && super.shouldBeShown(activity, plate);
        }
    }

    public static class SettingsNotHiddenPlateChecker extends PlateVisibilityChecker {
        @Override
        public boolean shouldBeShown(Activity activity, Plate plate) {
            return super.shouldBeShown(activity, plate) && (!BaseSettingsActivity.isSettingsPlateHidden(activity.getApplicationContext()));
        }
    }

    public static class FreeEmailAccountPlateChecker extends PlateVisibilityChecker {
        @Override
        public boolean shouldBeShown(Activity activity, Plate plate) {
            // Requires at least one free account from getFreeGoogleAccounts.
            return super.shouldBeShown(activity, plate) &&
                    !getFreeGoogleAccounts(activity.getApplicationContext()).isEmpty();
        }
    }

    public static class FreeGoogleAccountPlateChecker extends PlateVisibilityChecker {
        @Override
        public boolean shouldBeShown(Activity activity, Plate plate) {
            // Requires at least one free account from getFreeEmailAccounts, which covers all
            // account types.
            return super.shouldBeShown(activity, plate) &&
                    !getFreeEmailAccounts(activity.getApplicationContext()).isEmpty();
        }
    }

    public static class DefaultBrandPlateChecker extends PlateVisibilityChecker {
        @Override
        public boolean shouldBeShown(Activity activity, Plate plate) {
            // Adds the default brand rule to the base check.
            return super.shouldBeShown(activity, plate) && isDefaultBrand();
        }
    }

    public static class PermissionPlateChecker extends PlateVisibilityChecker {

        /**
         * The permission whose pending request makes this plate eligible.
         */
        private Permission permission;

        public PermissionPlateChecker(Permission permission) {
            this.permission = permission;
        }

        @Override
        public boolean shouldBeShown(Activity activity, Plate plate) {
            MailsFragment.PermissionChecker permissionChecker = new MailsFragment.PermissionChecker(activity, this.permission);
            // The permission check runs before the base check, so the base check runs only when a
            // request is still needed.
            return permissionChecker.isRequestNeeded() && super.shouldBeShown(activity, plate);
        }

    }

    public static class CustomPlateChecker extends PlateVisibilityChecker {

        @Override
        public boolean shouldBeShown(Activity activity, Plate plate) {
            CustomPlateInfo customPlateInfo = plate.getCustomPlateInfo();
            // Checks run in this order: buttons, conditions, formatted text, base check. The
            // formatted text is written into the plate info even when the base check then fails.
            return checkButtons(activity, customPlateInfo) && hasMatchingConditions(activity, customPlateInfo) && applyFormattedText(activity, customPlateInfo) && super.shouldBeShown(activity, plate);
        }

        private boolean hasMatchingConditions(Activity activity, CustomPlateInfo customPlateInfo) {

            EntityContext entityContext = Locator.from(activity).locate(EntityContext.class);

            // Every condition must hold. An empty condition list passes, and one failing condition
            // stops the loop.
            for (CustomPlateInfo.Condition condition : customPlateInfo.getConditions()) {
                Variable conditionVariable = entityContext.findVariable(condition.getVariable());
                if (!evaluateCondition(conditionVariable, condition.getValue(), condition.getClause())) {
                    return false;
                }
            }

            return true;
        }

        private boolean evaluateCondition(Variable variable, String value, CustomPlateInfo.Condition.Clause clause) {
            // A variable that cannot be found, or a value that cannot be read, makes the condition
            // fail rather than throw.
            if (variable != null) {
                try {
                    ClauseVariable clauseVariable = new ClauseVariable(value, clause);
                    return variable.accept(clauseVariable);
                } catch (VariableFormatException e) {
                    log.e("Unable to resolve condition", e);
                }
            }

            return false;
        }

        private boolean applyFormattedText(Activity activity, CustomPlateInfo customPlateInfo) {
            MarkdownConverter converter = Locator.from(activity).locate(MarkdownConverter.class);
            CustomPlateInfo.TextInfo textInfo = customPlateInfo.getText();

            // A custom plate without text is never shown.
            if (textInfo == null) {
                return false;
            }

            try {
                // kept as HTML: the plate shows it through Html.fromHtml
                textInfo.setFormattedText(Html.toHtml(new SpannableString(converter.convert(textInfo.getText()))));
                return true;
            } catch (ParseException | PrepareEntityException e) {
                log.e("Unable to parse text of plate", e);
                return false;
            }
        }

        private boolean checkButtons(Activity activity, CustomPlateInfo customPlateInfo) {
            // A null transport (no profile) also counts as non-HTTP, so any MARK_ALL_AS_READ
            // button then hides the plate.
            if (getTransportType(activity) != MailboxProfile.TransportType.HTTP) {
                for (CustomPlateInfo.Button button : customPlateInfo.getButtons()) {
                    if (button.getPayload().getAction() == CustomPlateButtonAction.MARK_ALL_AS_READ) {
                        return false;
                    }
                }
            }
            return true;
        }

        @Nullable
        private MailboxProfile.TransportType getTransportType(Context context) {
            final MailboxProfile mailboxProfile = CommonDataManager.from(context).getMailboxContext().getProfile();
            // Returns null when the mailbox context has no profile.
            return mailboxProfile != null ? mailboxProfile.getTransportType() : null;
        }
    }

    /**
     * Applies only the base folder and connection check.
     */
    public static class BasePlateChecker extends PlateVisibilityChecker {

    }

}

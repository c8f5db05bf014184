/*
 * Defines serializable actions that run when a user acts on a plate; each subclass implements
 * execute against the hosting activity and the plate. CounterAction subclasses first mark the
 * plate's counter closed, then do their own step, such as opening the store or feedback, setting
 * up an account or showing a share dialog. CustomPlateAction picks a configured button and hands
 * it to PlateLauncher. The launcher either opens at once or waits until statistics are reported
 * through the ads tracker and an ads sync finishes, chained by CompleteListener. Close actions
 * mark the counter closed, and the custom variant also reports the close and requests a sync.
 */
package ru.pelraro.fragments.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.my.mail.R;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

import ru.pelraro.MailApplication;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.EmailServiceResources;
import ru.pelraro.fragments.mailbox.MailsFragment;
import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.mailapp.chrometabs.CustomTabOpener;
import ru.pelraro.mailapp.links.LinkResolver;
import ru.pelraro.mailapp.links.ResolveObserver;
import ru.pelraro.mailapp.links.handlers.ActivityLinkOpenListener;
import ru.pelraro.mailapp.links.handlers.ContextLinkOpenListener;
import ru.pelraro.mailapp.links.handlers.LinkOpenListener;
import ru.pelraro.mailbox.cmd.AdsSyncCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCompleteCallback;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.server.RequestOptions;
import ru.pelraro.mailbox.cmd.server.ServerRequestBuilder;
import ru.pelraro.mailbox.content.CustomPlateInfo;
import ru.pelraro.mailbox.content.Permission;
import ru.pelraro.mailbox.content.Plate;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.PlayMarketIntentCreator;
import ru.pelraro.mailbox.content.update.CustomPlateButtonAction;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.util.LogFactory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.UriUtils;
import ru.pelraro.utils.safeutils.SafePackageInfoQuery;

@LogConfig(logLevel = Level.D, logTag = "PlatePendingAction")
abstract public class PlatePendingAction implements Serializable {

    public static final Log LOG = Log.getLog(PlatePendingAction.class);

    abstract public void execute(FragmentActivity activity, Plate plate);

    /**
     * Does no work when executed.
     */
    public static class Stub extends PlatePendingAction {

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
        }
    }

    public static class GooglePlus extends PlatePendingAction {

        private static final long serialVersionUID = -54337388827326654L;

        /**
         * Marked transient, so the intent is not serialized; after deserialization it is null and
         * execute does nothing until setIntent is called again.
         */
        private transient Intent intent;

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            if (intent != null) {
                // The result comes back to the activity under RequestCode.PLUS_ONE.
                activity.startActivityForResult(intent, RequestCode.PLUS_ONE.id());
            }
        }

        public void setIntent(Intent intent) {
            this.intent = intent;
        }
    }

    public static class TryBeta extends CounterAction {

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            super.execute(activity, plate);
            openTestingPage(activity);
        }

        private void openTestingPage(FragmentActivity activity) {
            // Opens the store's beta-testing page for this app's own package name in a custom tab.
            CustomTabOpener.forUrl("https://play.google.com/apps/testing/" + activity.getPackageName()).open(activity);
        }
    }

    private static class CompleteListener implements CommandCompleteCallback {

        private final Context context;
        private final PlateLauncher launcher;

        public CompleteListener(Context context, PlateLauncher launcher) {
            this.context = context;
            this.launcher = launcher;
        }

        @Override
        public void onCommandComplete(Command cmd) {
            // Chained callbacks: when the tracker command finishes, an AdsSyncCommand is
            // submitted, and only when that sync finishes does ShowPlateListener call launch.
            CommonDataManager.from(context)
                    .submitRequest(new AdsSyncCommand(context), new ShowPlateListener(launcher));
        }

        private static class ShowPlateListener implements CommandCompleteCallback {

            private final PlateLauncher launcher;

            public ShowPlateListener(PlateLauncher launcher) {
                this.launcher = launcher;
            }

            @Override
            public void onCommandComplete(Command cmd) {
                launcher.launch();
            }
        }
    }

    /**
     * Turns one plate button into an outcome. It holds the activity and plate, plus the
     * application context used for link resolving, package queries and error reports.
     */
    private static class PlateLauncher {

        @NonNull
        private final Context appContext;
        @NonNull
        private final FragmentActivity activity;
        @NonNull
        private final Plate plate;
        @NonNull
        private final CustomPlateInfo.Button button;
        /**
         * Must be set before launch; when no listener is set, launch does nothing.
         */
        @Nullable
        private LinkOpenListener listener;
        private final boolean appendGet;

        PlateLauncher(@NonNull FragmentActivity activity, @NonNull Plate plate, @NonNull CustomPlateInfo.Button button, boolean appendGet) {
            this.activity = activity;
            this.plate = plate;
            this.button = button;
            this.appendGet = appendGet;
            this.appContext = activity.getApplicationContext();
        }

        void setListener(@Nullable LinkOpenListener listener) {
            this.listener = listener;
        }

        /**
         * The intent comes first, then the button's own action, then the URL. An intent is built
         * only when the payload has intent info, and the URL path runs only when neither an intent
         * nor an action exists.
         */
        void launch() {
            Intent intent = buildIntent();
            if (listener != null) {
                if (intent != null) {
                    dispatchIntent(intent);
                } else if (hasAction()) {
                    getAction().execute(plate, activity);
                } else {
                    dispatchUrl();

                }
            }
        }

        private void dispatchUrl() {
            // The located LinkResolver resolves the URL asynchronously, and ResolveObserver
            // delivers the result to the listener on the default command executor.
            Locator.from(appContext)
                    .locate(LinkResolver.class)
                    .resolve(buildUrl())
                    .observe(CommandExecutors.defaultExecutor(), new ResolveObserver(listener));
        }

        private void dispatchIntent(Intent intent) {
            // An intent that no installed activity can handle is not opened; its string form is
            // reported instead.
            if (listener != null && canHandleIntent(intent)) {
                listener.openIntent(intent);
            } else {
                ErrorReporter.from(appContext, "plate_intent").report("Wrong plate intent", LogFactory.createObjectLog(intent.toString()));
            }
        }

        private boolean canHandleIntent(Intent intent) {
            // A failing package query returns an empty list by default, which counts as unhandled.
            return !SafePackageInfoQuery.from(appContext).queryIntentActivities(intent, 0).withDefault(Collections.<ResolveInfo>emptyList()).execute().isEmpty();
        }

        private boolean hasAction() {
            return getAction() != null;
        }

        private CustomPlateButtonAction getAction() {
            return button.getPayload().getAction();
        }

        private String buildUrl() {
            Uri uri = Uri.parse(button.getPayload().getUrl());
            // When appendGet is set, platform tracking parameters are added as query parameters to
            // the button URL.
            if (appendGet) {
                uri = appendTrackingParams(uri, appContext);
            }
            return uri.toString();
        }

        private Intent buildIntent() {
            Intent intent = null;
            CustomPlateInfo.ButtonPayload.IntentInfo intentInfo = button.getPayload().getIntentInfo();
            if (intentInfo != null) {
                // Every field below is optional and empty strings are skipped, so intent info
                // holding only an action gives a bare action intent.
                intent = new Intent(intentInfo.getAction());
                if (!TextUtils.isEmpty(intentInfo.getUri())) {
                    Uri uri = Uri.parse(intentInfo.getUri());
                    if (appendGet) {
                        uri = appendTrackingParams(uri, appContext);
                    }
                    intent.setData(uri);
                }
                if (!TextUtils.isEmpty(intentInfo.getCategory())) {
                    intent.addCategory(intentInfo.getCategory());
                }
                if (!TextUtils.isEmpty(intentInfo.getType())) {
                    intent.setType(intentInfo.getType());
                }
                if (!TextUtils.isEmpty(intentInfo.getComponentClassName())) {
                    String packageForComponent = intentInfo.getComponentPackage();
                    // A component class given without a package is resolved against the app's own
                    // fixed package string.
                    if (TextUtils.isEmpty(packageForComponent)) {
                        packageForComponent = "com.my.mail";
                    }
                    intent.setComponent(new ComponentName(packageForComponent, intentInfo.getComponentClassName()));
                }
                if (intentInfo.getExtras().size() > 0) {
                    // Every extra is put as a string value under its key; an empty map adds
                    // nothing.
                    for (Map.Entry<String, String> extra : intentInfo.getExtras().entrySet()) {
                        intent.putExtra(extra.getKey(), extra.getValue());
                    }
                }
            }
            return intent;
        }

        private Uri appendTrackingParams(Uri uri, Context context) {
            Uri.Builder uriBuilder = new Uri.Builder();
            // The request builder only writes its platform-specific parameters into an empty
            // builder, and UriUtils merges those query parameters into the given URI.
            new ServerRequestBuilder(context, "track_adv", new RequestOptions(false, false, true)).getPlatformSpecificParams(uriBuilder);
            return UriUtils.appendQueryParams(uri, uriBuilder.build());
        }
    }

    public static class CustomPlateAction extends PlatePendingAction {

        /**
         * Zero-based index into the plate's custom buttons. If the plate has no custom info or too
         * few buttons, execute does nothing.
         */
        private int buttonIndex;

        public CustomPlateAction(int buttonIndex) {
            this.buttonIndex = buttonIndex;
        }

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            CustomPlateInfo.Button button = findButton(plate);
            if (button != null) {
                // The plate's appendGet flag decides whether tracking parameters go onto the
                // button's URL and intent data.
                PlateLauncher launcher = new PlateLauncher(activity, plate, button, plate.getAppendGet());
                // Without statistics, the button opens at once through an activity-based listener.
                // Otherwise the tracker reports the open, an ads sync follows, and only then does
                // the launcher run, so its listener holds the application context instead of the
                // activity.
                if (plate.getStatistics().isEmpty()) {
                    launcher.setListener(new ActivityLinkOpenListener(activity));
                    launcher.launch();
                } else {
                    launcher.setListener(new ContextLinkOpenListener(activity.getApplicationContext()));
                    CommonDataManager.from(activity)
                            .getAdsManager()
                            .tracker(plate.getStatistics())
                            .withCompleteListener(new CompleteListener(activity.getApplicationContext(), launcher))
                            .open();
                }
            }
        }

        private CustomPlateInfo.Button findButton(Plate plate) {
            CustomPlateInfo plateInfo = plate.getCustomPlateInfo();
            if (plateInfo != null && plateInfo.getButtons().size() > buttonIndex) {
                return plateInfo.getButtons().get(buttonIndex);
            }
            return null;
        }
    }

    /**
     * Base for actions that count as dismissing the plate: execute marks its counter closed, and
     * subclasses call super before their own step.
     */
    abstract static class CounterAction extends PlatePendingAction {

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            plate.getCalculator(activity.getApplicationContext()).getCounter().markClosed();
        }
    }

    public static class OpenFeedback extends CounterAction {

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            super.execute(activity, plate);
            activity.startActivity(new Intent(activity.getString(R.string.action_feedback))
                    .addCategory(Intent.CATEGORY_DEFAULT));
        }
    }

    public static class OpenMarket extends CounterAction {

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            super.execute(activity, plate);
            // BaseSettingsActivity.onOpenMarket runs first; then the store intent for the package
            // named by the package_name resource is started.
            BaseSettingsActivity.onOpenMarket(activity);
            String packageName = activity.getString(R.string.package_name);
            activity.startActivity(new PlayMarketIntentCreator(activity).createIntentFromPackage(packageName));
        }
    }

    public static class RequestPermissions extends PlatePendingAction {
        private final Permission mPermission;

        public RequestPermissions(Permission permission) {
            mPermission = permission;
        }

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            // Each execute requests the permission given at construction through
            // MailsFragment.PermissionRequester.
            new MailsFragment.PermissionRequester(activity, mPermission).request(0);
        }
    }

    /**
     * Marks the plate's counter closed and does nothing else; CustomPlateClose adds close
     * reporting on top.
     */
    public static class DefaultClose extends PlatePendingAction {

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            plate.getCalculator(activity.getApplication()).getCounter().markClosed();
        }
    }

    public static class CustomPlateClose extends DefaultClose {

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            super.execute(activity, plate);
            // After the local close, the close is reported for the plate's statistics and an ads
            // sync is requested.
            CommonDataManager.from(activity)
                    .getAdsManager()
                    .tracker(plate.getStatistics())
                    .close()
                    .requestSync();
        }
    }

    public static class EnableThreads extends CounterAction {

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            super.execute(activity, plate);
            ThreadPreferenceActivity.enableThreads(activity.getApplicationContext());
        }
    }

    public static class AddMailBox extends CounterAction {

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            super.execute(activity, plate);
            addMailAccount(activity, plate);
        }

        private void addMailAccount(FragmentActivity activity, Plate plate) {
            // When more than one free account matches, the bundle is null and addAccount gets no
            // prefilled extras.
            Bundle bundle = buildAccountBundle(activity, plate.getDomains());
            ((MailApplication) activity.getApplicationContext()).getAccountManagerWrapper()
                    .addAccount("com.my.mail", "ru.pelraro", null, bundle, activity, null, null);
        }

        private Bundle buildAccountBundle(Context context, final List<String> domains) {
            Bundle bundle = null;
            LOG.d("domains : " + Arrays.toString(domains.toArray()));
            Set<String> accounts = PlateVisibilityChecker.getFreeEmailAccounts(context);
            LOG.d("freeEmailAccounts : " + Arrays.toString(accounts.toArray()));
            Set<String> filteredAccounts = new HashSet<String>(accounts);
            // CollectionUtils.filter removes in place every account the predicate rejects, so only
            // the copy shrinks and the source set stays as it was.
            CollectionUtils.filter(filteredAccounts, new DomainFilter(new HashSet<String>(domains)));
            LOG.d("filtered : " + Arrays.toString(filteredAccounts.toArray()));
            boolean isOk = filteredAccounts.size() == 1;
            LOG.d("main criteria is ok : " + isOk);
            if (isOk) {
                bundle = new Bundle();
                String login = filteredAccounts.iterator().next();
                bundle.putString("add_account_login", login);
                bundle.putString("mailru_accountType", Authenticator.detectType(login, (Bundle) null).toString());
                bundle.putString("EMAIL_SERVICE_TYPE", EmailServiceResources.MailServiceResources.fromAccount(login).getService());
                LOG.d("Bundle : " + bundle);
            } else if (filteredAccounts.size() == 0) {
                bundle = new Bundle();
                bundle.putBoolean("skip_service_chooser", true);
                bundle.putString("mailru_accountType", Authenticator.Type.DEFAULT.toString());
                bundle.putString("EMAIL_SERVICE_TYPE", EmailServiceResources.MailServiceResources.OTHER.getService());
                LOG.d("Bundle : " + bundle);
            } else {
                LOG.d("Bundle : " + bundle);
            }
            return bundle;
        }

        private static class DomainFilter implements Predicate {

            private Set<String> domains;

            @Override
            public boolean evaluate(Object object) {
                return matches((String) object);
            }

            public DomainFilter(HashSet<String> domains) {
                this.domains = domains;
            }

            public boolean matches(String account) {
                String[] split = account.split("@");
                String domain = split[split.length - 1];
                return domains.contains(domain) || domains.isEmpty();
            }
        }
    }

    public static class AddGoogle extends CounterAction {

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            super.execute(activity, plate);
            addGoogleAccount(activity);
        }

        private void addGoogleAccount(FragmentActivity activity) {
            Bundle bundle = new Bundle();
            Set<String> accounts = PlateVisibilityChecker.getFreeGoogleAccounts(activity);
            // A login is prefilled only when exactly one free Google account exists; the OAuth
            // type and Google service are always set.
            if (accounts.size() == 1) {
                bundle.putString("add_account_login", accounts.iterator().next());
            }
            bundle.putString("mailru_accountType", Authenticator.Type.OAUTH.toString());
            bundle.putString("EMAIL_SERVICE_TYPE", EmailServiceResources.MailServiceResources.GOOGLE.getService());
            ((MailApplication) activity.getApplicationContext()).getAccountManagerWrapper()
                    .addAccount("com.my.mail", "ru.pelraro", null, bundle, activity, null, null);
        }
    }

    public static class FacebookShareAction extends CounterAction {

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            super.execute(activity, plate);
            // The invite takes its app link and preview image URLs from string resources and is
            // shown as a dialog over the activity.
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(activity.getString(R.string.fb_invite_applink))
                    .setPreviewImageUrl(activity.getString(R.string.fb_invite_logo_url))
                    .build();

            AppInviteDialog.show(activity, content);
            plate.getCalculator(activity.getApplication()).getCounter().markClosed();
        }
    }

    public static class IntentShareAction extends CounterAction {

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            super.execute(activity, plate);
            // The plate's tracking URL is used first; without one, the link from
            // intent_share_link_url goes into the share text.
            String trackingUrl = plate.getTrackingUrl() != null ? plate.getTrackingUrl() : activity.getString(R.string.intent_share_link_url);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.intent_share_msg_text, trackingUrl));
            sendIntent.setType("text/plain");
            // The send intent is limited to the package of the plate's social share type and
            // wrapped in a chooser titled by intent_share_button_ok.
            sendIntent.setPackage(plate.getSocialShareType().getPkg());
            activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.intent_share_button_ok)));
            plate.getCalculator(activity.getApplication()).getCounter().markClosed();
        }
    }

    public static class GoogleShareAction extends CounterAction {

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            super.execute(activity, plate);
            String shareMessage = activity.getString(R.string.google_invite_dlg_msg);
            String dialogTitle = activity.getString(R.string.google_invite_dlg_title);
            String deepLink = "ru.pelraro.mailapp.SplashScreenActivity://login";
            String logoUrl = activity.getString(R.string.google_invite_logo_url);
            String trackingId = activity.getString(R.string.ga_trackingId);
            // The invitation carries the message, a fixed deep link, a custom image and an
            // analytics tracking id. Its result returns to the activity under
            // RequestCode.GOOGLE_SHARE.
            Intent intent = new AppInviteInvitation.IntentBuilder(dialogTitle)
                    .setMessage(shareMessage)
                    .setDeepLink(Uri.parse(deepLink))
                    .setCustomImage(Uri.parse(logoUrl))
                    .setGoogleAnalyticsTrackingId(trackingId)
                    .build();
            activity.startActivityForResult(intent, RequestCode.GOOGLE_SHARE.id());
        }
    }
}

/*
 * Each MailFeature constant holds a fixed list of requirements that callers read through
 * getRequirements and test one by one against a MailboxContext, passing values of the feature's
 * type P. Transport requirements compare the profile's transport type with HTTP or IMAP and ignore
 * their params. Configuration requirements take exactly one Android Context, locate the repository
 * Configuration from it and test one setting. The Google archive requirement takes exactly one
 * GoogleArchiveParams. P therefore decides what a caller must pass: Void features need nothing,
 * and Context features need one Context.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;

import java.util.Arrays;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.AbstractRepository;
import ru.pelraro.mailbox.content.impl.HttpTransportComposite;
import ru.pelraro.utils.Locator;

public class MailFeature<P> {

    /**
     * Void features hold only a transport check, whose isSatisfied ignores params, so they can be
     * tested with no arguments.
     */
    public static final MailFeature<Void> REDIRECT_MAIL = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    public static final MailFeature<Void> THREADS = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    public static final MailFeature<Void> EDIT_FOLDERS_LIST = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    public static final MailFeature<Void> USER_DATA = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    public static final MailFeature<Void> SAVE_TO_CLOUD = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    public static final MailFeature<Void> FILTERS = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    public static final MailFeature<Void> ADDRESS_BOOK = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    public static final MailFeature<Void> NOTIFICATIONS = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    public static final MailFeature<Void> ATTACHMENTS_SEARCH = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    public static final MailFeature<Void> SEARCH_SUGGESTIONS = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    public static final MailFeature<Void> SEARCH_BY_TRANSACTIONS_CATEGORY = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    public static final MailFeature<Void> SAVE_SENT_MESSAGES_SETTINGS = new MailFeature<Void>(new ImapTransportRequirement<Void>());
    public static final MailFeature<Void> NULL_WEBVIEW_BASE_URL = new MailFeature<Void>(new ImapTransportRequirement<Void>());
    public static final MailFeature<Void> DENY_PERSONAL_DATA_PROCESSING = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    public static final MailFeature<Void> META_THREADS = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    public static final MailFeature<Void> ADD_PHONE = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    /**
     * Features typed with Context must get exactly one Context, because every
     * ConfigurationRequirement throws IllegalArgumentException otherwise. The transport check in
     * the same list ignores that Context.
     */
    public static final MailFeature<Context> UNSUBSCRIBE_MAIL = new MailFeature<Context>(new HttpTransportRequirement<Context>(), new UnsubscribeRequirement());
    /**
     * The second check needs exactly one GoogleArchiveParams. It passes only for an OAUTH account
     * type that also has an all-mail folder.
     */
    public static final MailFeature<GoogleArchiveParams> GOOGLE_ARCHIVE_ACTION = new MailFeature<GoogleArchiveParams>(new HttpTransportRequirement<GoogleArchiveParams>(), new GoogleArchiveRequirement());
    public static final MailFeature<Context> SCHEDULE_SEND = new MailFeature<Context>(new HttpTransportRequirement<Context>(), new TornadoSendingApiRequirement(), new ScheduleSendRequirement());
    public static final MailFeature<Context> CLOUD_UPLOAD = new MailFeature<Context>(new HttpTransportRequirement<Context>(), new TornadoSendingApiRequirement(), new CloudStockRequirement());
    public static final MailFeature<Context> MONEY_TRANSFER = new MailFeature<Context>(new HttpTransportRequirement<Context>(), new TornadoSendingApiRequirement(), new MoneyTransferRequirement());
    /**
     * This feature and AUTO_BLOCK_QUOTATION carry no transport check. Their requirements read only
     * configuration settings.
     */
    public static final MailFeature<Context> CLOUD_DOWNLOAD = new MailFeature<Context>(new CloudStockRequirement());
    public static final MailFeature<Context> AUTO_BLOCK_QUOTATION = new MailFeature<Context>(new TornadoSendingApiRequirement(), new AutoBlockQuoteRequirement());
    public static final MailFeature<Context> SMART_REPLY = new MailFeature<Context>(new HttpTransportRequirement<Context>(), new SmartReplyRequirement());

    /**
     * The array is shared by every user of a constant, so it is exposed only as a copy.
     */
    private final FeatureRequirement<P>[] mRequirements;

    /**
     * At least one requirement is enforced here. Each feature then always has something to test,
     * and a feature with an empty list cannot exist.
     */
    private MailFeature(FeatureRequirement<P>... requirements) {
        if (requirements == null || requirements.length <= 0) {
            throw new IllegalArgumentException("please put checkers into params");
        }

        mRequirements = requirements;
    }

    public FeatureRequirement<P>[] getRequirements() {
        // The copy is shallow. Callers cannot replace or reorder a constant's requirements, but
        // they get the same requirement objects.
        return Arrays.copyOf(mRequirements, mRequirements.length);
    }

    private static class SmartReplyRequirement extends ConfigurationRequirement {

        @Override
        public boolean isSatisfied(MailboxContext context, Configuration configuration) {
            return configuration.isSmartReplyEnabled();
        }
    }

    private static class AutoBlockQuoteRequirement extends ConfigurationRequirement {

        @Override
        public boolean isSatisfied(MailboxContext context, Configuration configuration) {
            return configuration.isAutoBlockQuoteEnabled();
        }
    }

    private static class UnsubscribeRequirement extends ConfigurationRequirement {

        @Override
        public boolean isSatisfied(MailboxContext context, Configuration configuration) {
            return configuration.isUnsubscribeEnabled();
        }
    }

    private static class ScheduleSendRequirement extends ConfigurationRequirement {

        @Override
        public boolean isSatisfied(MailboxContext context, Configuration configuration) {
            return configuration.getSchedule().isEnabled();
        }
    }

    private static class MoneyTransferRequirement extends ConfigurationRequirement {

        @Override
        public boolean isSatisfied(MailboxContext context, Configuration configuration) {

            return configuration.isMoneyTransferEnabled();
        }
    }

    private static class CloudStockRequirement extends ConfigurationRequirement {

        @Override
        public boolean isSatisfied(MailboxContext context, Configuration configuration) {
            return configuration.isCloudUploadEnabled();
        }
    }

    private static class TornadoSendingApiRequirement extends ConfigurationRequirement {

        @Override
        public boolean isSatisfied(MailboxContext context, Configuration configuration) {
            // This passes when the configured new-API list contains the name string of the
            // MESSAGES_SEND strategy constant.
            return configuration.getNewApiConfig().contains(HttpTransportComposite.ResolveTransportStrategy.MESSAGES_SEND.name());
        }
    }

    /**
     * These fields are private but readable inside MailFeature, and GoogleArchiveRequirement reads
     * both.
     */
    public static final class GoogleArchiveParams {

        private final boolean hasAllMailFolder;
        private final String accountType;

        public GoogleArchiveParams(boolean hasAllMailFolder, String accountType) {
            this.hasAllMailFolder = hasAllMailFolder;
            this.accountType = accountType;
        }
    }

    private static class GoogleArchiveRequirement extends FeatureRequirement<GoogleArchiveParams> {

        @Override
        public boolean isSatisfied(MailboxContext context, GoogleArchiveParams... params) {
            // Zero, several or null params are rejected with IllegalArgumentException rather than
            // returning false.
            if (params == null || params.length != 1) {
                throw new IllegalArgumentException("put one param");
            }

            final GoogleArchiveParams param = params[0];
            // The account type is compared with the OAUTH type's string form. A null or other
            // account type returns false whatever the folder flag; for example, a non-OAUTH
            // account with an all-mail folder is still false.
            if (!Authenticator.Type.OAUTH.toString().equals(param.accountType)) {
                return false;
            }

            return param.hasAllMailFolder;
        }
    }

    /**
     * Enum identity is compared with the profile's transport type, and the params are never read.
     */
    private static class BaseTransportRequirement<P> extends FeatureRequirement<P> {

        private final MailboxProfile.TransportType mTransportType;

        private BaseTransportRequirement(MailboxProfile.TransportType transportType) {
            mTransportType = transportType;
        }

        @Override
        public boolean isSatisfied(MailboxContext context, P... params) {
            return mTransportType == context.getProfile().getTransportType();
        }
    }

    private static class ImapTransportRequirement<P> extends BaseTransportRequirement<P> {

        private ImapTransportRequirement() {
            super(MailboxProfile.TransportType.IMAP);
        }
    }

    private static class HttpTransportRequirement<P> extends BaseTransportRequirement<P> {

        private HttpTransportRequirement() {
            super(MailboxProfile.TransportType.HTTP);
        }
    }

    /**
     * Subclasses receive the feature's P values as varargs. Whether the array may be empty depends
     * on each subclass.
     */
    public static abstract class FeatureRequirement<T> {

        public abstract boolean isSatisfied(MailboxContext context, T... params);
    }

    /**
     * This class has two overloads. The Context varargs one checks the argument count and resolves
     * the Configuration, then delegates to the two-argument one that each subclass implements with
     * a single setting test.
     */
    private static abstract class ConfigurationRequirement extends FeatureRequirement<Context> {

        public abstract boolean isSatisfied(MailboxContext context, Configuration configuration);

        @Override
        public boolean isSatisfied(MailboxContext context, Context... params) {
            if (params == null || params.length != 1) {
                throw new IllegalArgumentException("put one param");
            }

            // The repository is located again on every call, so the result follows the current
            // configuration rather than a cached one.
            final Configuration config = Locator.from(params[0]).locate(AbstractRepository.class).getConfiguration();
            return isSatisfied(context, config);
        }
    }
}

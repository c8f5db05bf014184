/*
 * Describes each mail service the login screens offer: a service key, whether to show a logo and
 * which one, a default domain suffix, resource arrays of extra stable and mutable domains, whether
 * a domain panel is shown, and which invalid-login message to use. Constants are looked up either
 * by service key with an account type as fallback (fromString) or by the suffix of an address
 * (fromAccount). Lookups scan in declaration order, so where constants share a key or a suffix,
 * the one declared first wins. A few predicates group constants by their enum names.
 */
package ru.pelraro.auth;

import android.support.annotation.ArrayRes;
import android.text.TextUtils;

import ru.pelraro.resources.R;

public class EmailServiceResources {
    public enum MailServiceResources {

        /**
         * Arguments are the service key, the show-logo flag, the logo drawable and the default
         * domain. Four-argument constants use the default domain arrays, show the domain panel and
         * use the default invalid-login text.
         */
        GOOGLE("LOGIN_TO_GOOGLE_DOMAIN", true, R.drawable.logo_google, "@google.com"),

        /**
         * This constant and the next share one service key, so fromString returns this one, the
         * first declared.
         */
        OUTLOOK("LOGIN_TO_OUTLOOK_DOMAIN", true, R.drawable.logo_outlook, "@outlook.com"),
        HOTMAIL("LOGIN_TO_OUTLOOK_DOMAIN", true, R.drawable.logo_hotmail, "@hotmail.com"),
        LIVE("LOGIN_TO_LIVE_DOMAIN", true, R.drawable.logo_live, "@live.com"),
        AOL("LOGIN_TO_AOL_DOMAIN", true, R.drawable.logo_aol, "@aol.com"),
        YAHOO("LOGIN_TO_YAHOO_DOMAIN", true, R.drawable.logo_yahoo, "@yahoo.com"),
        MYCOM("LOGIN_TO_MYCOM_DOMAIN", true, R.drawable.logo_mycom, "@my.com"),
        /**
         * Uses its own stable and mutable domain arrays. Its suffix is shared with the next
         * constant and with MAILRU_SIMPLE_LOGIN, so fromAccount returns this constant for all
         * three.
         */
        MAILRU("LOGIN_TO_MAILRU_DOMAIN", true, R.drawable.logo_mailru, "@pelraro.ru", R.array.stable_domains, R.array.mailru_mutable_domains, true),
        /**
         * Its service key is a bare domain rather than a LOGIN_TO key; fromString also returns it
         * as the fallback for the MAIL_RU account type.
         */
        MAILRU_DEFAULT("pelraro.ru", true, R.drawable.logo_mailru, "@pelraro.ru", R.array.stable_domains, R.array.mailru_mutable_domains, true),
        /**
         * No logo (-1) and an empty default domain, so fromAccount skips it; it is reached only
         * through the MY_COM fallback in fromString.
         */
        MYCOM_DEFAULT("my.com", false, -1, ""),
        YEAH("LOGIN_TO_YEAH_DOMAIN", true, R.drawable.logo_yeah, "@yeah.net"),
        MYNET("LOGIN_TO_MYNET_DOMAIN", true, R.drawable.logo_mynet, "@mynet.com"),
        QIP("LOGIN_TO_QIP_DOMAIN", true, R.drawable.logo_qip, "@qip.ru"),
        RAMBLER("LOGIN_TO_RAMBLER_DOMAIN", true, R.drawable.logo_rambler, "@rambler.ru"),
        YANDEX("LOGIN_TO_YANDEX_DOMAIN", true, R.drawable.logo_yandex, "@yandex.ru"),
        SINA("LOGIN_TO_SINA_DOMAIN", true, R.drawable.logo_sina, "@sina.com"),
        COM163("LOGIN_TO_163COM_DOMAIN", true, R.drawable.logo_163com, "@163.com"),
        COM126("LOGIN_TO_126COM_DOMAIN", true, R.drawable.logo_126com, "@126.com"),
        QQ("LOGIN_TO_QQ_DOMAIN", true, R.drawable.logo_qq, "@qq.com"),
        VIRGILIO("LOGIN_TO_VIRGILIO_DOMAIN", true, R.drawable.logo_virgilio, "@virgilio.it"),
        LAPOSTE("LOGIN_TO_LAPOSTE_DOMAIN", true, R.drawable.logo_laposte, "@laposte.net"),

        LIVE_FR("LOGIN_TO_LIVE_FR_DOMAIN", true, R.drawable.logo_live, "@live.fr"),
        FREE("LOGIN_TO_FREE_DOMAIN", true, R.drawable.logo_free, "@free.fr"),
        HOTMAIL_FR("LOGIN_TO_HOTMAIL_FR_DOMAIN", true, R.drawable.logo_hotmail, "@hotmail.fr"),
        ORANGE("LOGIN_TO_ORANGE_DOMAIN", true, R.drawable.logo_orange, "@orange.com"),
        HOTMAIL_UK("LOGIN_TO_HOTMAIL_UK_DOMAIN", true, R.drawable.logo_hotmail, "@hotmail.co.uk"),
        YAHOO_UK("LOGIN_TO_YAHOO_UK_DOMAIN", true, R.drawable.logo_yahoo, "@yahoo.co.uk"),
        BTINTERNET("LOGIN_TO_BTINTERNET_DOMAIN", true, R.drawable.logo_btinternet, "@btinternet.com"),
        YAHOO_JP("LOGIN_TO_YAHOO_JP_DOMAIN", true, R.drawable.logo_yahoo_jp, "@yahoo.co.jp"),
        HOTMAIL_JP("LOGIN_TO_HOTMAIL_JP_DOMAIN", true, R.drawable.logo_hotmail, "@hotmail.co.jp"),
        DOCOMO("LOGIN_TO_DOCOMO_DOMAIN", true, R.drawable.logo_docomo, "@docomo.ne.jp"),
        LIVE_JP("LOGIN_TO_LIVE_JP_DOMAIN", true, R.drawable.logo_live, "@live.jp"),

        IG("LOGIN_TO_IG_DOMAIN", true, R.drawable.logo_ig, "@ig.com.br"),
        YAHOO_BR("LOGIN_TO_YAHOO_BR_DOMAIN", true, R.drawable.logo_yahoo, "@yahoo.com.br"),
        BOL("LOGIN_TO_BOL_DOMAIN", true, R.drawable.logo_bol, "@bol.com.br"),

        HOTMAIL_CA("LOGIN_TO_HOTMAIL_CA_DOMAIN", true, R.drawable.logo_hotmail, "@hotmail.ca"),
        YAHOO_CA("LOGIN_TO_YAHOO_CA_DOMAIN", true, R.drawable.logo_yahoo, "@yahoo.ca"),
        LIVE_CA("LOGIN_TO_LIVE_CA_DOMAIN", true, R.drawable.logo_live, "@live.ca"),
        SHAW("LOGIN_TO_SHAW_DOMAIN", true, R.drawable.logo_shaw, "@shaw.ca"),
        ROGERS("LOGIN_TO_ROGERS_DOMAIN", true, R.drawable.logo_rogers, "@rogers.com"),

        HOTMAIL_DE("LOGIN_TO_HOTMAIL_DE_DOMAIN", true, R.drawable.logo_hotmail, "@hotmail.de"),
        GMX("LOGIN_TO_DMX_DOMAIN", true, R.drawable.logo_gmx, "@gmx.de"),
        TONLINE("LOGIN_TO_TONLINE_DOMAIN", true, R.drawable.logo_tonline, "@t-online.de"),
        WEBDE("LOGIN_TO_WEB_DOMAIN", true, R.drawable.logo_webde, "@web.de"),
        ARCOR("LOGIN_TO_ARCOR_DOMAIN", true, R.drawable.logo_arcor, "@arcor.de"),
        FREENET("LOGIN_TO_FREENET_DOMAIN", true, R.drawable.logo_freenet, "@freenet.de"),

        HOTMAIL_ES("LOGIN_TO_HOTMAIL_ES_DOMAIN", true, R.drawable.logo_hotmail, "@hotmail.es"),
        OUTLOOK_ES("LOGIN_TO_OUTLOOK_ES_DOMAIN", true, R.drawable.logo_outlook, "@outlook.es"),
        OUTLOOK_SA("LOGIN_TO_OUTLOOK_SA_DOMAIN", true, R.drawable.logo_outlook, "@outlook.sa"),

        YAHOO_MX("LOGIN_TO_YAHOO_MX_DOMAIN", true, R.drawable.logo_yahoo, "@yahoo.com.mx"),
        LIVE_MX("LOGIN_TO_LIVE_MX_DOMAIN", true, R.drawable.logo_live, "@live.com.mx"),

        /**
         * Shares its service key with an earlier constant, so fromString never returns it, while
         * fromAccount can return it by its suffix.
         */
        WINDOWSLIVE("LOGIN_TO_LIVE_DOMAIN", true, R.drawable.logo_live, "@windowslive.com"),
        /**
         * Same service key as an earlier constant, so fromString returns the earlier one.
         */
        YANDEX_COM("LOGIN_TO_YANDEX_DOMAIN", true, R.drawable.logo_yandex, "@yandex.com"),

        YAHOO_ID("LOGIN_TO_YAHOO_ID_DOMAIN", true, R.drawable.logo_yahoo, "@yahoo.com.id"),

        UKRNET("LOGIN_TO_UKR_DOMAIN", true, R.drawable.logo_ukrnet, "@ukr.net"),
        I_UA("LOGIN_TO_UA_DOMAIN", true, R.drawable.logo_i_ua, "@i.ua"),

        TUTBY("LOGIN_TO_TUT_DOMAIN", true, R.drawable.logo_tutby, "@tut.by"),

        /**
         * The eight-argument form: own stable domains, default mutable domains, panel shown and a
         * service-specific invalid-login text.
         */
        LIBERO("LOGIN_TO_LIBERO_DOMAIN", true, R.drawable.logo_libero, "@libero.it", R.array.stable_domains, R.array.default_domains, true, R.string.invalid_login_libero),
        /**
         * The six-argument form: no logo, default domain arrays, domain panel hidden, and the same
         * invalid-login text as the constant above.
         */
        IOL("LOGIN_TO_IOL_DOMAIN", false, -1, "@iol.it", false, R.string.invalid_login_libero),
        INWIND("LOGIN_TO_INWIND_DOMAIN", false, -1, "@inwind.it", false, R.string.invalid_login_libero),
        BLU("LOGIN_TO_BLU_DOMAIN", false, -1, "@blu.it", false, R.string.invalid_login_libero),
        GIALLO("LOGIN_TO_GIALLO_DOMAIN", false, -1, "@giallo.it", false, R.string.invalid_login_libero),

        /**
         * An empty default domain means fromAccount never returns this constant; fromString still
         * can.
         */
        EXCHANGE("LOGIN_TO_EXCHANGE_DOMAIN", true, R.drawable.logo_exchange, ""),
        /**
         * Fallback result of fromAccount when no suffix matches.
         */
        OTHER("LOGIN_TO_OTHER_DOMAIN", false, -1, ""),

        WPPL("LOGIN_TO_WP_PL_DOMAIN", true, R.drawable.logo_wppl, "@wp.pl"),
        ALICE("LOGIN_TO_ALICEIT_DOMAIN", true, R.drawable.logo_alice, "@tim.it", R.array.alice_stable_domains, R.array.default_domains, true),

        /**
         * No logo; fromAccount never returns it, because MAILRU is declared earlier with the same
         * suffix.
         */
        MAILRU_SIMPLE_LOGIN("SIMPLE_LOGIN_TO_MAILRU", false, -1, "@pelraro.ru", R.array.stable_domains, R.array.mailru_mutable_domains, true);


        private final boolean showDomains;
        /**
         * Every constant whose show-logo flag is false passes -1 here.
         */
        private final int logoResId;
        private final String defaultDomain;
        private final String service;
        private final boolean showLogo;
        private final
        @ArrayRes
        int mAdditionalMutableDomains;
        private final
        @ArrayRes
        int mAdditionalStableDomains;
        private final int loginErrorTextId;

        /**
         * Delegates to the full constructor with the default domain arrays, the panel shown and
         * the default invalid-login text.
         */
        MailServiceResources(String service, boolean showLogo, int logoResId, String defaultDomain) {
            this(service, showLogo, logoResId, defaultDomain, R.array.default_domains, R.array.default_domains, true, R.string.invalid_login_default);
        }

        /**
         * Delegates with the default domain arrays but lets the caller set panel visibility and
         * the error text.
         */
        MailServiceResources(String service, boolean showLogo, int logoResId, String defaultDomain, boolean showDomains, int loginErrorTextId) {
            this(service, showLogo, logoResId, defaultDomain, R.array.default_domains, R.array.default_domains, showDomains, loginErrorTextId);
        }

        /**
         * Delegates with the caller's domain arrays and the default invalid-login text.
         */
        MailServiceResources(String service, boolean showLogo, int logoResId, String defaultDomain, @ArrayRes int additionalStableDomains, @ArrayRes int additionalMutableDomains, boolean showDomains) {
            this(service, showLogo, logoResId, defaultDomain, additionalStableDomains, additionalMutableDomains, showDomains, R.string.invalid_login_default);
        }

        MailServiceResources(String service, boolean showLogo, int logoResId, String defaultDomain,
                             @ArrayRes int additionalStableDomains, @ArrayRes int additionalMutableDomains, boolean showDomains, int loginErrorTextId) {
            this.service = service;
            this.logoResId = logoResId;
            this.defaultDomain = defaultDomain;
            mAdditionalStableDomains = additionalStableDomains;
            mAdditionalMutableDomains = additionalMutableDomains;
            this.showDomains = showDomains;
            this.showLogo = showLogo;
            this.loginErrorTextId = loginErrorTextId;
        }

        public int getLogoResourceId() {
            return logoResId;
        }

        public String getDefaultDomain() {
            return defaultDomain;
        }

        public boolean showDomainsPanel() {
            return showDomains;
        }

        public
        @ArrayRes
        int getAdditionalMutableDomains() {
            return mAdditionalMutableDomains;
        }

        public
        @ArrayRes
        int getAdditionalStableDomains() {
            return mAdditionalStableDomains;
        }

        public int getInvalidLoginTextId() {
            return loginErrorTextId;
        }

        public String getService() {
            return service;
        }

        /**
         * Compares the service key exactly and case-sensitively in declaration order; for example,
         * LOGIN_TO_LIVE_DOMAIN returns LIVE even though WINDOWSLIVE has the same key. With no
         * match, the account type decides: MY_COM gives MYCOM_DEFAULT, MAIL_RU gives
         * MAILRU_DEFAULT, and any other type, including null, throws IllegalArgumentException.
         */
        public static MailServiceResources fromString(String service, String type) {
            MailServiceResources[] enums = MailServiceResources.values();
            MailServiceResources mailServiceResource;
            for (int i = 0; i < enums.length; i++) {
                if (enums[i].service.equals(service)) {
                    mailServiceResource = enums[i];
                    return mailServiceResource;
                }
            }
            if (Authenticator.ValidAccountTypes.MY_COM.getValue().equals(type)) {
                return MYCOM_DEFAULT;
            } else if (Authenticator.ValidAccountTypes.MAIL_RU.getValue().equals(type)) {
                return MAILRU_DEFAULT;
            } else {
                throw new IllegalArgumentException("unknow account type=" + type);
            }
        }

        public static MailServiceResources fromAccount(String account) {
            MailServiceResources[] enums = MailServiceResources.values();

            for (int i = 0; i < enums.length; i++) {
                String domain = enums[i].defaultDomain;
                if (account.endsWith(domain) && !TextUtils.isEmpty(domain)) {
                    return enums[i];
                }
            }
            return OTHER;
        }

        public boolean isOutlookDomain() {
            String name = name();
            // Matches by enum name: HOTMAIL and OUTLOOK as substrings, the regional LIVE_
            // variants, and LIVE and WINDOWSLIVE by exact name, since neither contains LIVE_.
            return name.contains("HOTMAIL") || name.contains("OUTLOOK") || name.contains("LIVE_") || name.equals("LIVE") || name.equals("WINDOWSLIVE");
        }

        public boolean isYahooDomain() {
            // Every constant whose name contains YAHOO except YAHOO_JP, which has its own logo
            // drawable.
            return name().contains("YAHOO") && this != YAHOO_JP;
        }

        public boolean isYandexDomain() {
            // Covers both YANDEX and YANDEX_COM.
            return name().contains("YANDEX");
        }

        public boolean showLogo() {
            return showLogo;
        }
    }
}

/*
 * Chooses a meta-thread status for an account from the domain part of its email address. Three
 * patterns are tried in a fixed order: force-enabled, then use-UI-flag, then force-disabled. The
 * first whole-domain match wins. With no match, or no usable domain, the default status given to
 * the constructor is returned.
 */
package ru.pelraro.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.regex.Pattern;

import ru.pelraro.mailbox.content.Configuration;

public class MetaThreadStatusResolver {

    @NonNull
    private final Pattern forceEnabledPattern;
    @NonNull
    private final Pattern forceDisabledPattern;
    @NonNull
    private final Pattern useUiFlagPattern;
    private final Configuration.MetaThreadStatus defaultStatus;

    public MetaThreadStatusResolver(
            @NonNull Pattern forceEnabledPattern,
            @NonNull Pattern forceDisabledPattern,
            @NonNull Pattern useUiFlagPattern,
            Configuration.MetaThreadStatus defaultStatus) {
        this.forceEnabledPattern = forceEnabledPattern;
        this.forceDisabledPattern = forceDisabledPattern;
        this.useUiFlagPattern = useUiFlagPattern;
        this.defaultStatus = defaultStatus;

    }

    /**
     * The order matters. A domain matching both the force-enabled and force-disabled patterns ends
     * up FORCE_ENABLED. matches() needs the whole domain to fit the pattern, not just a part of
     * it.
     */
    public Configuration.MetaThreadStatus resolveStatus(@NonNull String email) {
        Configuration.MetaThreadStatus status = defaultStatus;
        String domain = extractDomain(email);
        if (!TextUtils.isEmpty(domain)) {
            if (forceEnabledPattern.matcher(domain).matches()) {
                status = Configuration.MetaThreadStatus.FORCE_ENABLED;
            } else if (useUiFlagPattern.matcher(domain).matches()) {
                status = Configuration.MetaThreadStatus.USE_UI_FLAG;
            } else if (forceDisabledPattern.matcher(domain).matches()) {
                status = Configuration.MetaThreadStatus.FORCE_DISABLED;
            }
        }
        return status;
    }

    @Nullable
    private String extractDomain(@NonNull String email) {
        String[] split = email.split("@");
        String result = null;
        if (split.length == 2) {
            result = split[1].trim();
        }
        return result;
    }
}

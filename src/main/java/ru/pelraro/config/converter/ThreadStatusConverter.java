/*
 * Builds a MetaThreadStatusResolver from the meta-thread status JSON. The status name is
 * upper-cased to pick a MetaThreadStatus constant, and each of the three pattern strings is
 * compiled by toPattern.
 */
package ru.pelraro.config.converter;

import android.support.annotation.NonNull;

import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ru.pelraro.config.MetaThreadStatusResolver;
import ru.pelraro.mailapp.json.ConfigJson.MetaThreadEntity;
import ru.pelraro.mailbox.content.Configuration;

public class ThreadStatusConverter {
    public MetaThreadStatusResolver convert(MetaThreadEntity source) {
        MetaThreadEntity.StatusEntity status = source.getStatus();
        Configuration.MetaThreadStatus metaThreadStatus = Configuration.MetaThreadStatus.valueOf(status.getStatusName().toUpperCase(Locale.ENGLISH));
        return new MetaThreadStatusResolver(toPattern(status.getFirstPattern()), toPattern(status.getSecondPattern()), toPattern(status.getThirdPattern()), metaThreadStatus);
    }

    /**
     * An invalid regex is replaced by an empty pattern, so the conversion does not fail. An empty
     * pattern matches only empty input as a whole, but find succeeds on every input.
     */
    private Pattern toPattern(@NonNull String pattern) {
        Pattern compile;
        try {
            compile = Pattern.compile(pattern);
        } catch (PatternSyntaxException e) {
            compile = Pattern.compile("");
        }
        return compile;
    }
}

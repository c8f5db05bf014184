/*
 * Returns a new collection that holds each input string upper-cased with the English locale, in
 * source order, built with Commons Collections' collect and an anonymous Transformer.
 */
package ru.pelraro.config.converter;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;

public class UpperCaseConverter {
    public Collection<String> convert(List<String> source) {
        return CollectionUtils.collect(source, new Transformer() {
            @Override
            public Object transform(Object input) {
                return toUpperCase((String) input);
            }

            public String toUpperCase(String input) {
                // A fixed English locale keeps the result independent of the device locale; for
                // example, it avoids the Turkish dotted capital I.
                return input.toUpperCase(Locale.ENGLISH);
            }
        });
    }
}

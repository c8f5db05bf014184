/*
 * Compiles every value of a string map into a regex Pattern under the same key. An invalid
 * expression throws PatternSyntaxException and aborts the conversion.
 */
package ru.pelraro.config.converter;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PatternMapConverter {
    public Map<String, Pattern> convert(Map<String, String> source) {
        Map<String, Pattern> result = new HashMap<>();
        for (Map.Entry<String, String> entry : source.entrySet()) {
            result.put(entry.getKey(), Pattern.compile(entry.getValue()));
        }
        return result;
    }
}

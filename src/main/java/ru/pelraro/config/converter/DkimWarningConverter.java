/*
 * Maps a string to the DKIMWarning constant named by its English-locale upper-cased form.
 */
package ru.pelraro.config.converter;

import java.util.Locale;

import ru.pelraro.mailbox.content.Configuration;

public class DkimWarningConverter {
    public Configuration.DKIMWarning convert(String source) {
        return Configuration.DKIMWarning.valueOf(source.toUpperCase(Locale.ENGLISH));
    }
}

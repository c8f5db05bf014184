/*
 * Parse error listener that discards every error it receives.
 */
package ru.pelraro.config;

import ru.pelraro.mailapp.DTOConfigurationJsonParser;

public class NullParseErrorListener implements DTOConfigurationJsonParser.ParseErrorListener {
    @Override
    public void onParseError(String objectName, String reason, String actionTaken) {
    }
}

/*
 * Builds AppSettings from a parsed config by passing its primary, secondary and numeric settings
 * to the AppSettings builder.
 */
package ru.pelraro.config.converter;

import ru.pelraro.AppSettings;
import ru.pelraro.mailapp.json.ConfigJson;

public class SettingsConverter {

    public AppSettings convert(ConfigJson source) {
        AppSettings.Builder builder = new AppSettings.Builder();
        builder.setPrimary(source.getPrimarySetting());
        builder.setSecondary(source.getSecondarySetting());
        builder.setNumber(source.getNumericSetting());
        return builder.build();
    }
}

/*
 * Maps the config's ads management string to the AdsManagement constant named by its upper-cased
 * form.
 */
package ru.pelraro.config.converter;

import android.support.annotation.NonNull;

import java.util.Locale;

import ru.pelraro.mailapp.json.ConfigJson;
import ru.pelraro.mailbox.content.Configuration;

public class AdsManagementConverter {

    @NonNull
    public Configuration.AdsManagement convert(ConfigJson source) {
        // A string that matches no constant makes valueOf throw.
        return Configuration.AdsManagement.valueOf(source.getAdsManagement().toUpperCase(Locale.ENGLISH));
    }
}

/*
 * Flattens grouped string resources into StringResEntry objects. The group's application, locale,
 * field and target are copied onto each key-value pair in that group. Groups are filtered by
 * locale length before their strings are read, so a skipped group adds nothing.
 */
package ru.pelraro.config.converter;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.mailapp.json.ResourcesEntity;
import ru.pelraro.mailbox.content.StringResEntry;

public class StringResConverter {
    public Collection<StringResEntry> convert(List<ResourcesEntity.StringsEntity> source) {
        List<StringResEntry> result = new ArrayList<>();
        String application, locale, field, target;
        for (ResourcesEntity.StringsEntity item: source) {
            application = item.getApplication();
            locale = item.getLocale();
            field = item.getField();
            target = item.getTarget();

            // Only a language (2 characters) or a language with its country (4) is kept, besides
            // an empty locale; other locales are skipped entirely.
            if (!TextUtils.isEmpty(locale) && locale.length() != 2 && locale.length() != 4) {
                // For example, "en_US" has five characters, so its whole group is dropped.
                continue;
            }

            // Strings keep their source order within each group, and groups follow the input
            // order.
            for (ResourcesEntity.StringsEntity.StringEntity res : item.getStrings()) {
                result.add(new StringResEntry(res.getKey(), res.getValue(), locale, field, target, application));
            }
        }
        return result;
    }
}

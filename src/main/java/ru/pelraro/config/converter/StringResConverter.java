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

            // Locales that are not empty and not exactly 4 characters long are skipped entirely;
            // an empty locale is kept.
            if (!TextUtils.isEmpty(locale) && locale.length() != 4) {
                continue;
            }

            for (ResourcesEntity.StringsEntity.StringEntity res : item.getStrings()) {
                result.add(new StringResEntry(res.getKey(), res.getValue(), locale, field, target, application));
            }
        }
        return result;
    }
}

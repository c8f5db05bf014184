/*
 * Flattens drawable resources grouped by language into one list of entries. Each entry carries its
 * key, its value and the language of its group.
 */
package ru.pelraro.config.converter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.mailapp.json.ResourcesEntity;
import ru.pelraro.mailbox.content.DrawableResEntry;

public class DrawableResConverter {
    public Collection<DrawableResEntry> convert(List<ResourcesEntity.DrawablesEntity> source) {
        List<DrawableResEntry> result = new ArrayList<>();
        String lang;
        for (ResourcesEntity.DrawablesEntity d : source) {
            // Every drawable in this group is tagged with this same language.
            lang = d.getLang();

            for (ResourcesEntity.DrawablesEntity.DrawableEntity res : d.getDrawables()) {
                result.add(new DrawableResEntry(res.getKey(), res.getValue(), lang));
            }
        }
        return result;
    }
}

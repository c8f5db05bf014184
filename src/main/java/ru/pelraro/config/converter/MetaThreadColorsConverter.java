/*
 * Builds a lookup from numeric meta-thread ids to their primary and secondary colors. Each map key
 * is parsed as a long and each color string is parsed with Color.parseColor.
 */
package ru.pelraro.config.converter;

import android.graphics.Color;
import android.support.v4.util.LongSparseArray;

import java.util.Map;

import ru.pelraro.mailapp.json.ConfigJson.MetaThreadEntity;
import ru.pelraro.mailbox.content.Configuration;

public class MetaThreadColorsConverter {
    public LongSparseArray<Configuration.MetaThreadColors> convert(MetaThreadEntity source) {
        LongSparseArray<Configuration.MetaThreadColors> result = new LongSparseArray<>();
        Map<String, MetaThreadEntity.ColorsEntity> raw = source.getColors();
        for (Map.Entry<String, MetaThreadEntity.ColorsEntity> entry : raw.entrySet()) {
            MetaThreadEntity.ColorsEntity value = entry.getValue();
            // A key that is not a decimal long, or a color string that cannot be parsed, throws
            // here, so one bad entry fails the whole conversion.
            result.put(Long.parseLong(entry.getKey()), new Configuration.MetaThreadColors(Color.parseColor(value.getPrimaryColor()), Color.parseColor(value.getSecondaryColor())));
        }
        return result;
    }
}

/*
 * Maps a list of sound key strings to a set of SoundKey constants through SoundKey.findByKey, so
 * repeated keys collapse into one element.
 */
package ru.pelraro.config.converter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;

import ru.pelraro.mailbox.content.Configuration;

public class SoundKeyConverter {
    public Set<Configuration.SoundKey> convert(List<String> source) {
        // CollectionUtils.collect first builds a collection in source order, and the HashSet then
        // removes duplicates from it.
        return new HashSet<>(CollectionUtils.collect(source, new Transformer() {
            @Override
            public Object transform(Object input) {
                return toSoundKey((String) input);
            }

            public Configuration.SoundKey toSoundKey(String key) {
                return Configuration.SoundKey.findByKey(key);
            }
        }));
    }
}

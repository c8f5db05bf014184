/*
 * Converts sticker pack entities into a list of v values. Each is built from the pack's id and
 * name and from a list of t values made from its sticker ids. An empty input is replaced by the
 * predefined sticker packs, which are read with a NullParseErrorListener.
 */
package ru.pelraro.config.converter;

import github.ankushsachdeva.emojicon.t;
import github.ankushsachdeva.emojicon.v;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.config.NullParseErrorListener;
import ru.pelraro.mailapp.json.StickerPackEntity;
import ru.pelraro.mailbox.content.PredefinedStickers;

public class StickerConverter {

    public List<v> convert(List<StickerPackEntity> source) {
        List<StickerPackEntity> values = source.isEmpty() ? PredefinedStickers.getStickers(new NullParseErrorListener()) : source;
        List<v> result = new ArrayList<>();
        for (StickerPackEntity sticker : values) {
            List<t> categoryIcons = new ArrayList<>();
            for (StickerPackEntity.StickerEntity emoji: sticker.getStickers()) {
                categoryIcons.add(new t(emoji.getId()));
            }
            result.add(new v(sticker.getId(), sticker.getName(), categoryIcons));
        }
        return result;
    }
}

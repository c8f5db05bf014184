/*
 * Wraps an empty config object and an empty pack list, and sends any parse report to a
 * NullParseErrorListener, so every getter gives its built-in fallback.
 */
package ru.pelraro.mailapp;

import org.json.JSONObject;

import java.util.Collections;

import ru.pelraro.config.NullParseErrorListener;
import ru.pelraro.mailapp.json.StickerPackEntity;

/**
 * The configuration used when neither a saved nor a bundled one can be read: every setting at
 * its default and no sticker packs (the predefined ones then apply).
 */
public class DefaultStickerPacks extends StickerPacks {

    public DefaultStickerPacks() {
        super(new JSONObject(), Collections.<StickerPackEntity>emptyList(), new NullParseErrorListener());
    }
}

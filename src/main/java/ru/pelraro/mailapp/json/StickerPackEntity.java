/*
 * Holds a sticker pack built from plain values rather than read from JSON; the name serves as both
 * id and name, and each sticker's image URL is its id.
 */
package ru.pelraro.mailapp.json;

import java.util.Collections;
import java.util.List;

/**
 * One sticker pack: its name (also its id) and stickers (each identified by its image
 * URL).
 */
public class StickerPackEntity {

    private final String mName;
    private final List<StickerEntity> mStickers;

    public StickerPackEntity(String name, List<StickerEntity> stickers) {
        mName = name;
        // A read-only view over the caller's list; a null list fails here.
        mStickers = Collections.unmodifiableList(stickers);
    }

    public String getId() {
        return mName;
    }

    public String getName() {
        return mName;
    }

    public List<StickerEntity> getStickers() {
        return mStickers;
    }

    public static class StickerEntity {
        private final String mImageUrl;

        public StickerEntity(String imageUrl) {
            mImageUrl = imageUrl;
        }

        public String getId() {
            return mImageUrl;
        }
    }
}

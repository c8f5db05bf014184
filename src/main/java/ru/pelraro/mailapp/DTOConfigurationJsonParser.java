/*
 * Turns the downloaded configuration JSON into a StickerPacks object. The "config" object is
 * passed on unparsed and is read only when its getters are called, while the sticker packs are
 * parsed in full here. Problems are reported to the listener given at construction, with a field
 * path such as "stickers[2].stickers[0].imageUrl". A missing required sticker field throws, so no
 * partial result is returned.
 */
package ru.pelraro.mailapp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailapp.json.StickerPackEntity;

/**
 * Reads the configuration JSON: an object with a "config" object (settings, resources, plates,
 * auth, trusted URLs ...) and a "stickers" array of packs. Settings of the wrong type are reported
 * to the listener and take their defaults; a sticker pack missing a required field fails the
 * whole parse.
 */
public class DTOConfigurationJsonParser {

    /**
     * Gets every non-fatal report, and also the required-field report made just before the
     * exception is thrown.
     */
    private final ParseErrorListener mListener;

    public DTOConfigurationJsonParser(ParseErrorListener listener) {
        mListener = listener;
    }

    public StickerPacks parse(JSONObject json) throws JSONException, RequiredFieldException {
        // optJSONObject returns null both when "config" is absent and when it is not an object;
        // has() tells the two apart, so only the wrong-type case is reported.
        JSONObject config = json.optJSONObject("config");
        if (config == null) {
            if (json.has("config")) {
                mListener.onParseError("config", "wrong type", "default values used");
            }
            config = new JSONObject();
        }
        return new StickerPacks(config, parseStickers(json.optJSONArray("stickers")), mListener);
    }

    private List<StickerPackEntity> parseStickers(JSONArray packs) throws JSONException, RequiredFieldException {
        List<StickerPackEntity> result = new ArrayList<>();
        // An absent or non-array "stickers" member gives an empty pack list rather than an error.
        if (packs == null) {
            return result;
        }
        for (int i = 0; i < packs.length(); i++) {
            String path = "stickers[" + i + "]";
            // getJSONObject throws JSONException when an element is not an object, and that also
            // aborts the whole parse.
            JSONObject pack = packs.getJSONObject(i);
            String name = required(pack, "name", path);
            // The thumbnail URL is only checked for presence; its value is not kept.
            required(pack, "thumbnailUrl", path);
            JSONArray stickers = pack.optJSONArray("stickers");
            // A missing or non-array inner "stickers" member throws directly, naming
            // path.stickers.
            if (stickers == null) {
                throw new RequiredFieldException(path + ".stickers");
            }
            List<StickerPackEntity.StickerEntity> items = new ArrayList<>();
            for (int j = 0; j < stickers.length(); j++) {
                String imageUrl = required(stickers.getJSONObject(j), "imageUrl", path + ".stickers[" + j + "]");
                items.add(new StickerPackEntity.StickerEntity(imageUrl));
            }
            result.add(new StickerPackEntity(name, items));
        }
        return result;
    }

    private String required(JSONObject json, String name, String path) throws RequiredFieldException {
        // With a null fallback, optString returns null when the key is absent; an empty value is
        // treated as missing too.
        String value = json.optString(name, null);
        if (value == null || value.isEmpty()) {
            mListener.onParseError(path + "." + name, "required field missing", "configuration rejected");
            throw new RequiredFieldException(path + "." + name);
        }
        return value;
    }

    public interface ParseErrorListener {
        void onParseError(String fieldName, String reason, String actionTaken);
    }

    /**
     * Checked exception whose message carries the failing path, e.g. "Required field is missing:
     * stickers[0].name".
     */
    public static class RequiredFieldException extends Exception {
        private static final long serialVersionUID = 1L;

        public RequiredFieldException(String fieldName) {
            super("Required field is missing: " + fieldName);
        }
    }
}

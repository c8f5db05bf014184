/*
 * Reads the resources object: an overridden flag plus two lists of groups, drawables and strings,
 * where each group holds its own list of key/value objects. Both kinds of group pass their items
 * through the keyValues helper. It builds one KeyValueEntity per object, with an indexed path and
 * the group's listener, and each entry is then wrapped in a small type that exposes only its key
 * and value. As elsewhere, the lists are rebuilt and the JSON is read again on every call.
 */
package ru.pelraro.mailapp.json;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailapp.DTOConfigurationJsonParser.ParseErrorListener;

/**
 * The "resources" object: strings and drawables that override the packaged ones, grouped by
 * language.
 */
public class ResourcesEntity extends JsonEntity {

    public ResourcesEntity(JSONObject json, String path, ParseErrorListener listener) {
        super(json, path, listener);
    }

    public boolean isOverridden() {
        // False when missing, null or not a boolean.
        return bool("overridden", false);
    }

    public List<DrawablesEntity> getDrawables() {
        List<DrawablesEntity> result = new ArrayList<>();
        List<JSONObject> items = objects("drawables");
        for (int i = 0; i < items.size(); i++) {
            result.add(new DrawablesEntity(items.get(i), path("drawables[" + i + "]"), getListener()));
        }
        return result;
    }

    public List<StringsEntity> getStrings() {
        List<StringsEntity> result = new ArrayList<>();
        List<JSONObject> items = objects("strings");
        for (int i = 0; i < items.size(); i++) {
            result.add(new StringsEntity(items.get(i), path("strings[" + i + "]"), getListener()));
        }
        return result;
    }

    /**
     * The owner is used only for its listener; the indexed path is built here from the given path.
     * With path "drawables[0].drawables", item 2 is named "drawables[0].drawables[2]".
     */
    private static List<KeyValueEntity> keyValues(JsonEntity owner, List<JSONObject> items, String path) {
        List<KeyValueEntity> result = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            result.add(new KeyValueEntity(items.get(i), path + "[" + i + "]", owner.getListener()));
        }
        return result;
    }

    public static class KeyValueEntity extends JsonEntity {

        KeyValueEntity(JSONObject json, String path, ParseErrorListener listener) {
            super(json, path, listener);
        }

        public String getKey() {
            // Key and value give "" when missing or not strings; an empty key is passed on as is.
            return string("key", "");
        }

        public String getValue() {
            return string("value", "");
        }
    }

    public static class DrawablesEntity extends JsonEntity {

        DrawablesEntity(JSONObject json, String path, ParseErrorListener listener) {
            super(json, path, listener);
        }

        public String getLang() {
            return string("lang", "");
        }

        public List<DrawableEntity> getDrawables() {
            List<DrawableEntity> result = new ArrayList<>();
            for (KeyValueEntity item : keyValues(this, objects("drawables"), path("drawables"))) {
                // The wrapper reads through the KeyValueEntity on each call, so it reflects the
                // JSON behind it.
                result.add(new DrawableEntity(item));
            }
            return result;
        }

        /**
         * A drawable's key and the URL of its image.
         */
        public static class DrawableEntity {
            private final KeyValueEntity mItem;

            DrawableEntity(KeyValueEntity item) {
                mItem = item;
            }

            public String getKey() {
                return mItem.getKey();
            }

            public String getValue() {
                return mItem.getValue();
            }
        }
    }

    public static class StringsEntity extends JsonEntity {

        StringsEntity(JSONObject json, String path, ParseErrorListener listener) {
            super(json, path, listener);
        }

        public String getApplication() {
            // Each of these group fields gives "" when missing or not a string.
            return string("application", "");
        }

        public String getLocale() {
            return string("locale", "");
        }

        public String getField() {
            return string("field", "");
        }

        public String getTarget() {
            return string("target", "");
        }

        public List<StringEntity> getStrings() {
            List<StringEntity> result = new ArrayList<>();
            // Same shape as the drawables: items come from this group's own strings array and are
            // named strings[i] under the group's path.
            for (KeyValueEntity item : keyValues(this, objects("strings"), path("strings"))) {
                result.add(new StringEntity(item));
            }
            return result;
        }

        public static class StringEntity {
            private final KeyValueEntity mItem;

            StringEntity(KeyValueEntity item) {
                mItem = item;
            }

            public String getKey() {
                return mItem.getKey();
            }

            public String getValue() {
                return mItem.getValue();
            }
        }
    }
}

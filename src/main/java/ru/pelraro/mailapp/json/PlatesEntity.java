/*
 * Reads the plates configuration: a list of plates, each with scalar settings plus nested lists of
 * statistics, buttons, texts and conditions, where a button may carry a payload and a payload may
 * carry an intent. Every nested object becomes a JsonEntity subclass built with the parent's
 * listener and a path extended by field name and list index. An error deep down is therefore
 * reported with a path ending in, for example, "plates[0].buttons[1].payload.intent.action".
 * Entities are built anew on each getter call and read their JSON lazily.
 */
package ru.pelraro.mailapp.json;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.pelraro.mailapp.DTOConfigurationJsonParser.ParseErrorListener;

/**
 * The "plates" object: the promotional plates shown above the message list.
 */
public class PlatesEntity extends JsonEntity {

    public PlatesEntity(JSONObject json, String path, ParseErrorListener listener) {
        super(json, path, listener);
    }

    public List<PlateEntity> getPlates() {
        List<PlateEntity> result = new ArrayList<>();
        // i counts only the objects that objects() kept, so in [5, {…}] the number is reported and
        // the object is named plates[0], not plates[1].
        List<JSONObject> items = objects("plates");
        for (int i = 0; i < items.size(); i++) {
            result.add(new PlateEntity(items.get(i), path("plates[" + i + "]"), getListener()));
        }
        return result;
    }

    /**
     * Text fields default to "", numbers to 0 and flags to false; the exceptions are summary and
     * btn_text (null) and close_button_visible (true).
     */
    public static class PlateEntity extends JsonEntity {

        PlateEntity(JSONObject json, String path, ParseErrorListener listener) {
            super(json, path, listener);
        }

        public String getId() {
            return string("id", "");
        }

        public String getType() {
            return string("type", "");
        }

        public boolean getAppendGet() {
            return bool("append_get", false);
        }

        public long getCounter() {
            // Any JSON number is accepted and narrowed with longValue, so 3.7 gives 3.
            return longValue("counter", 0);
        }

        /**
         * Null when the plate has no show-days sequence.
         */
        public DaysSequenceEntity getShowDaysSequence() {
            // A missing, null, wrong-typed or empty {} field all come back here as an empty object
            // and all give null; only the wrong type is reported.
            JSONObject sequence = object("show_days_sequence");
            return sequence.length() == 0 ? null : new DaysSequenceEntity(sequence, path("show_days_sequence"), getListener());
        }

        public int getShowTimesLimit() {
            // 0 when the field is missing or is not a number.
            return integer("show_times_limit", 0);
        }

        /**
         * Null when the plate has none: the plate shows its type's own text.
         */
        public String getSummary() {
            // An explicit JSON null also gives null, and so does a non-string value, after it is
            // reported.
            return string("summary", null);
        }

        /**
         * Null when the plate has none: the plate shows its type's own button text.
         */
        public String getBtnText() {
            return string("btn_text", null);
        }

        public String getImgUrl() {
            return string("img_url", "");
        }

        public String getSocialShareType() {
            return string("social_share_type", "");
        }

        public String getTrackingUrl() {
            return string("tracking_url", "");
        }

        public List<String> getDomains() {
            // Non-string entries are reported and dropped, so only the string items remain, in
            // their order.
            return strings("domains");
        }

        public List<StatisticEntity> getStatistics() {
            List<StatisticEntity> result = new ArrayList<>();
            List<JSONObject> items = objects("statistics");
            for (int i = 0; i < items.size(); i++) {
                // Same index rule as the plates list: positions count only the object items kept.
                result.add(new StatisticEntity(items.get(i), path("statistics[" + i + "]"), getListener()));
            }
            return result;
        }

        public String getCustomImageUrl() {
            return string("custom_image_url", "");
        }

        public boolean isCloseButtonVisible() {
            // The one flag here that defaults to true: any value but a JSON false leaves the
            // button shown.
            return bool("close_button_visible", true);
        }

        public List<ButtonEntity> getButtons() {
            List<ButtonEntity> result = new ArrayList<>();
            List<JSONObject> items = objects("buttons");
            for (int i = 0; i < items.size(); i++) {
                result.add(new ButtonEntity(items.get(i), path("buttons[" + i + "]"), getListener()));
            }
            return result;
        }

        public List<TextEntity> getTexts() {
            List<TextEntity> result = new ArrayList<>();
            List<JSONObject> items = objects("texts");
            for (int i = 0; i < items.size(); i++) {
                result.add(new TextEntity(items.get(i), path("texts[" + i + "]"), getListener()));
            }
            return result;
        }

        public List<ConditionEntity> getConditions() {
            List<ConditionEntity> result = new ArrayList<>();
            List<JSONObject> items = objects("conditions");
            for (int i = 0; i < items.size(); i++) {
                result.add(new ConditionEntity(items.get(i), path("conditions[" + i + "]"), getListener()));
            }
            return result;
        }

        public static class DaysSequenceEntity extends JsonEntity {

            DaysSequenceEntity(JSONObject json, String path, ParseErrorListener listener) {
                super(json, path, listener);
            }

            public List<Integer> getDays() {
                // Items are narrowed from long to int; non-numbers are reported as days[] and
                // dropped.
                return ints("days");
            }

            public int getStart() {
                // start and end both give 0 when missing or not numbers.
                return integer("start", 0);
            }

            public int getEnd() {
                return integer("end", 0);
            }
        }

        public static class StatisticEntity extends JsonEntity {

            StatisticEntity(JSONObject json, String path, ParseErrorListener listener) {
                super(json, path, listener);
            }

            public String getUrl() {
                return string("url", "");
            }

            public String getActionType() {
                return string("action_type", "");
            }
        }

        public static class TextEntity extends JsonEntity {

            TextEntity(JSONObject json, String path, ParseErrorListener listener) {
                super(json, path, listener);
            }

            public int getAlignment() {
                // -1 when missing or not a number, so an absent alignment differs from an explicit
                // 0.
                return integer("alignment", -1);
            }

            public int getSize() {
                return integer("size", 0);
            }

            public String getTextColor() {
                return string("text_color", "");
            }

            public String getText() {
                return string("text", "");
            }
        }

        public static class ConditionEntity extends JsonEntity {

            ConditionEntity(JSONObject json, String path, ParseErrorListener listener) {
                super(json, path, listener);
            }

            public String getField() {
                return string("field", "");
            }

            public String getClause() {
                return string("clause", "");
            }

            public String getValue() {
                return string("value", "");
            }
        }

        public static class ButtonEntity extends JsonEntity {

            ButtonEntity(JSONObject json, String path, ParseErrorListener listener) {
                super(json, path, listener);
            }

            public String getPayloadType() {
                return string("payload_type", "");
            }

            public String getFillColor() {
                return string("fill_color", "");
            }

            public String getTextColor() {
                return string("text_color", "");
            }

            public String getStrokeColor() {
                return string("stroke_color", "");
            }

            public String getTitle() {
                return string("title", "");
            }

            /**
             * Null when the button has no payload.
             */
            public PayloadEntity getPayload() {
                // As with the days sequence, a payload that is missing, null, not an object or {}
                // gives null, and only the non-object case is reported.
                JSONObject payload = object("payload");
                return payload.length() == 0 ? null : new PayloadEntity(payload, path("payload"), getListener());
            }

            public static class PayloadEntity extends JsonEntity {

                PayloadEntity(JSONObject json, String path, ParseErrorListener listener) {
                    super(json, path, listener);
                }

                public String getUrl() {
                    // url and action default to null rather than "", so a missing value reaches
                    // callers as null.
                    return string("url", null);
                }

                public String getAction() {
                    return string("action", null);
                }

                /**
                 * Null when the payload has no intent.
                 */
                public IntentEntity getIntent() {
                    JSONObject intent = object("intent");
                    // Built under path("intent"), so its errors read as "...payload.intent."
                    // followed by the field name.
                    return intent.length() == 0 ? null : new IntentEntity(intent, path("intent"), getListener());
                }

                public static class IntentEntity extends JsonEntity {

                    IntentEntity(JSONObject json, String path, ParseErrorListener listener) {
                        super(json, path, listener);
                    }

                    public String getAction() {
                        // Every intent field gives null when it is missing, null or of the wrong
                        // type.
                        return string("action", null);
                    }

                    public String getUri() {
                        return string("uri", null);
                    }

                    public String getCategory() {
                        return string("category", null);
                    }

                    public String getType() {
                        return string("type", null);
                    }

                    public String getComponentClassName() {
                        return string("component_class_name", null);
                    }

                    public String getComponentPackage() {
                        return string("component_package", null);
                    }

                    public List<Map<String, String>> getExtras() {
                        List<Map<String, String>> result = new ArrayList<>();
                        // Non-object items in extras are reported and dropped. Each kept object
                        // becomes its own map of string values, and its non-string values are
                        // reported under this intent's path joined to the key.
                        for (JSONObject extra : objects("extras")) {
                            result.add(stringMap(extra));
                        }
                        return result;
                    }
                }
            }
        }
    }
}

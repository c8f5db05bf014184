/*
 * Turns parsed plate JSON into Plate objects, copying display fields and statistics. For custom
 * plates it also attaches a CustomPlateInfo assembled by the private to* helpers. Each entry's
 * type comes from its type string, or from its id when that string is empty. Entries whose type is
 * UNKNOWN or whose counter is negative are built and then dropped. Color strings are validated but
 * kept as text, and a missing or unparsable color throws and fails the whole call.
 */
package ru.pelraro.config.converter;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.mailapp.AppDefaults;
import ru.pelraro.mailapp.json.PlatesEntity.PlateEntity;
import ru.pelraro.mailbox.content.AdsStatistic;
import ru.pelraro.mailbox.content.CustomPlateInfo;
import ru.pelraro.mailbox.content.Plate;
import ru.pelraro.mailbox.content.PredefinedDaysSequence;
import ru.pelraro.mailbox.content.cache.SortedUniqueList;
import ru.pelraro.mailbox.content.update.CustomPlateButtonAction;

public class PlateConverter {
    public Collection<Plate> convert(List<PlateEntity> source) {
        List<Plate> result = new ArrayList<>();
        Plate plate;
        for (PlateEntity plateEntity : source) {
            plate = new Plate();
            plate.setId(plateEntity.getId());
            Plate.Type type;
            // An empty type string falls back to the id, so an entry whose id names a known type
            // needs no separate type field.
            if (!TextUtils.isEmpty(plateEntity.getType()))
                type = Plate.Type.create(plateEntity.getType());
            else
                type = Plate.Type.create(plateEntity.getId());
            plate.setTypeId(type);
            plate.setAppendGet(plateEntity.getAppendGet());
            // Only CUSTOM plates get custom info; for any other type, the entry's texts, buttons
            // and conditions are never read.
            if (type == Plate.Type.CUSTOM)
                plate.setCustomPlateInfo(toCustomPlateInfo(plateEntity));
            plate.setCounter(plateEntity.getCounter());

            PlateEntity.DaysSequenceEntity showSequence = plateEntity.getShowDaysSequence();
            // The show-days sequence is optional; when present, its days are wrapped in a
            // SortedUniqueList and used together with the start and end as given.
            if (showSequence != null) {
                PredefinedDaysSequence dayShowSequence = new PredefinedDaysSequence(new SortedUniqueList<>(showSequence.getDays()), showSequence.getStart(), showSequence.getEnd());
                plate.setShowDaysSequence(dayShowSequence);
            }
            // build type check: UI test builds use a fixed limit
            if ("release".equals("mailUiTest")) {
                plate.setShowTimesLimit(AppDefaults.PLATE_SHOW_TIMES_LIMIT);
            } else {
                plate.setShowTimesLimit(plateEntity.getShowTimesLimit());
            }
            plate.setSummary(plateEntity.getSummary());
            plate.setBtnText(plateEntity.getBtnText());
            plate.setImgUrl(plateEntity.getImgUrl());
            plate.setSocialShareType(plateEntity.getSocialShareType());
            plate.setTrackingUrl(plateEntity.getTrackingUrl());
            plate.setDomains(plateEntity.getDomains());
            plate.setStatistics(toStatistics(plateEntity.getStatistics()));
            // This filter runs only after the plate is fully built, so an UNKNOWN type or a
            // negative counter drops the plate here; a counter of 0 is kept.
            if (type != Plate.Type.UNKNOWN && plate.getCounter() >= 0) {
                result.add(plate);
            }
        }
        return result;
    }

    /**
     * Maps each statistic entry, in source order, to an AdsStatistic holding its URL and the
     * action type resolved by ActionType.from.
     */
    private List<AdsStatistic> toStatistics(List<PlateEntity.StatisticEntity> source) {
        List<AdsStatistic> result = new ArrayList<>();
        AdsStatistic statistic;
        for (PlateEntity.StatisticEntity statisticEntity : source) {
            statistic = new AdsStatistic();
            statistic.setUrl(statisticEntity.getUrl());
            statistic.setActionType(AdsStatistic.ActionType.from(statisticEntity.getActionType()));
            result.add(statistic);
        }
        return result;
    }

    /**
     * The custom info's type is set from the plate id, not from the type string.
     */
    private CustomPlateInfo toCustomPlateInfo(PlateEntity source) {
        CustomPlateInfo customPlateInfo = new CustomPlateInfo();
        customPlateInfo.setType(source.getId());
        customPlateInfo.setImageUrl(source.getCustomImageUrl());
        customPlateInfo.setVisibleCloseButton(source.isCloseButtonVisible());
        customPlateInfo.setButtons(toButtons(source.getButtons()));
        customPlateInfo.setTexts(toTexts(source.getTexts()));
        customPlateInfo.setConditions(toConditions(source.getConditions()));
        return customPlateInfo;
    }

    /**
     * Each condition keeps its field and value as given, and its clause string is turned into a
     * Clause by toClause.
     */
    private List<CustomPlateInfo.Condition> toConditions(List<PlateEntity.ConditionEntity> source) {
        List<CustomPlateInfo.Condition> result = new ArrayList<>();
        for (PlateEntity.ConditionEntity condition : source) {
            result.add(new CustomPlateInfo.Condition(condition.getField(), toClause(condition.getClause()), condition.getValue()));
        }
        return result;
    }

    /**
     * Translates an operator such as "<=" into its Clause constant. Any other operator yields
     * null, and a null string throws NullPointerException in the switch.
     */
    private CustomPlateInfo.Condition.Clause toClause(String clause) {
        CustomPlateInfo.Condition.Clause result = null;
        switch (clause) {
            case "<":
                result = CustomPlateInfo.Condition.Clause.LESS;
                break;
            case ">":
                result = CustomPlateInfo.Condition.Clause.GREATER;
                break;
            case "==":
                result = CustomPlateInfo.Condition.Clause.EQUAL;
                break;
            case "<=":
                result = CustomPlateInfo.Condition.Clause.LESS_OR_EQUAL;
                break;
            case ">=":
                result = CustomPlateInfo.Condition.Clause.GREATER_OR_EQUAL;
                break;
            case "!=":
                result = CustomPlateInfo.Condition.Clause.NOT_EQUAL;
                break;
        }
        return result;
    }

    /**
     * Each text entry keeps its alignment, size and text; its color goes through toColor, so an
     * empty or invalid color throws.
     */
    private List<CustomPlateInfo.TextInfo> toTexts(List<PlateEntity.TextEntity> source) {
        List<CustomPlateInfo.TextInfo> result = new ArrayList<>();
        CustomPlateInfo.TextInfo textInfo;
        for (PlateEntity.TextEntity texts : source) {
            textInfo = new CustomPlateInfo.TextInfo();
            textInfo.setAlignment(texts.getAlignment());
            textInfo.setSize(texts.getSize());
            textInfo.setTextColor(toColor(texts.getTextColor()));
            textInfo.setText(texts.getText());
            result.add(textInfo);
        }
        return result;
    }

    private List<CustomPlateInfo.Button> toButtons(List<PlateEntity.ButtonEntity> source) {
        List<CustomPlateInfo.Button> result = new ArrayList<>();
        CustomPlateInfo.Button button;
        for (PlateEntity.ButtonEntity btn : source) {
            button = new CustomPlateInfo.Button();
            String payloadType = btn.getPayloadType();
            button.setFillColor(toColor(btn.getFillColor()));
            button.setTextColor(toColor(btn.getTextColor()));
            // Stroke color is optional, and an empty one becomes null. Fill and text colors are
            // required and throw through toColor when empty.
            button.setStrokeColor(TextUtils.isEmpty(btn.getStrokeColor()) ? null : toColor(btn.getStrokeColor()));
            button.setTitle(btn.getTitle());

            CustomPlateInfo.ButtonPayload payload = new CustomPlateInfo.ButtonPayload();
            // A button with no payload object is still added, with an empty payload. When a
            // payload is present, the payload type decides the single field that is set: intent
            // info, URL or action.
            if (btn.getPayload() != null) {
                if ("android-intent".equals(payloadType)) {
                    payload.setIntentInfo(toIntentInfo(btn.getPayload().getIntent()));
                } else if ("url".equals(payloadType)) {
                    payload.setUrl(btn.getPayload().getUrl());
                } else if ("action".equals(payloadType)) {
                    payload.setAction(toButtonAction(btn.getPayload().getAction()));
                } else {
                    // An unrecognized payload type skips the button entirely, so it never reaches
                    // the result.
                    continue;
                }
            }
            button.setPayload(payload);
            result.add(button);
        }
        return result;
    }

    /**
     * Maps the action names "mark_all_as_read" and "postpone" to their constants; null or any
     * other name yields null.
     */
    private CustomPlateButtonAction toButtonAction(String buttonAction) {
        CustomPlateButtonAction result = null;
        if (buttonAction != null) {
            switch (buttonAction) {
                case "mark_all_as_read":
                    result = CustomPlateButtonAction.MARK_ALL_AS_READ;
                    break;

                case "postpone":
                    result = CustomPlateButtonAction.POSTPONE;
                    break;
            }
        }
        return result;
    }

    /**
     * Copies the intent fields and merges the extras; a missing intent gives null intent info.
     */
    private CustomPlateInfo.ButtonPayload.IntentInfo toIntentInfo(PlateEntity.ButtonEntity.PayloadEntity.IntentEntity source) {
        CustomPlateInfo.ButtonPayload.IntentInfo result = null;
        if (source != null) {
            result = new CustomPlateInfo.ButtonPayload.IntentInfo();
            result.setAction(source.getAction());
            result.setUri(source.getUri());
            result.setCategory(source.getCategory());
            result.setType(source.getType());
            result.setComponentClassName(source.getComponentClassName());
            result.setComponentPackage(source.getComponentPackage());
            result.setExtras(toExtras(source.getExtras()));
        }
        return result;
    }

    /**
     * Merges a list of small maps into one map, and when a key repeats, the later map's value
     * wins. For example, [{a:1},{a:2,b:3}] gives {a:2,b:3}.
     */
    private Map<String, String> toExtras(List<Map<String, String>> source) {
        Map<String, String> result = new HashMap<>();
        for (Map<String, String> subMap : source) {
            for (Map.Entry<String, String> e : subMap.entrySet()) {
                result.put(e.getKey(), e.getValue());
            }
        }
        return result;
    }

    /**
     * Validates a color with Color.parseColor and returns the original string unchanged. Empty or
     * null input throws IllegalStateException. An unparsable color is rethrown as a new
     * IllegalArgumentException that carries only the original message.
     */
    private String toColor(String color) {
        if (TextUtils.isEmpty(color))
            throw new IllegalStateException("text color is empty");
        try {
            Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return color;
    }
}

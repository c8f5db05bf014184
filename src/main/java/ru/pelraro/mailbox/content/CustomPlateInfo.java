/*
 * Holds the remote description of a plate as plain serializable data: type, picture URL,
 * close-button visibility, buttons, texts and show conditions. Nested classes carry the parts, and
 * each button's payload and its intent parts are nested one level further. Every level implements
 * Serializable, so the whole tree serializes together. The lists start empty, so their getters
 * return non-null lists unless a setter passes null. The setters keep the caller's list itself;
 * IntentInfo.setExtras is the only setter that copies.
 */
package ru.pelraro.mailbox.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.mailbox.content.update.CustomPlateButtonAction;

/**
 * A plate described wholly by the remote configuration: its text, picture, buttons and the
 * conditions under which it shows.
 */
public class CustomPlateInfo implements Serializable {

    /**
     * Each class in the tree has its own fixed serialVersionUID; changing one makes stored copies
     * of that class fail to deserialize.
     */
    private static final long serialVersionUID = -4206955216566416553L;

    private String mType;
    private String mImageUrl;
    private boolean mVisibleCloseButton;
    private List<Button> mButtons = new ArrayList<>();
    private List<TextInfo> mTexts = new ArrayList<>();
    /**
     * Only the first entry of the text list is ever read, through getText.
     */
    private List<Condition> mConditions = new ArrayList<>();

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public boolean isVisibleCloseButton() {
        return mVisibleCloseButton;
    }

    public void setVisibleCloseButton(boolean visibleCloseButton) {
        mVisibleCloseButton = visibleCloseButton;
    }

    public List<Button> getButtons() {
        return mButtons;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes by the caller show here. It must
     * not be null, since toString calls size on it.
     */
    public void setButtons(List<Button> buttons) {
        mButtons = buttons;
    }

    /**
     * The text the plate shows: the first one given, or null when there is none.
     */
    public TextInfo getText() {
        // Extra entries are ignored. The text list must not be null, since isEmpty is called on it
        // here.
        return mTexts.isEmpty() ? null : mTexts.get(0);
    }

    public void setTexts(List<TextInfo> texts) {
        mTexts = texts;
    }

    public List<Condition> getConditions() {
        return mConditions;
    }

    /**
     * Same rule as setButtons: the list is kept as given and must be non-null for toString.
     */
    public void setConditions(List<Condition> conditions) {
        mConditions = conditions;
    }

    @Override
    public String toString() {
        // Prints only the counts of buttons and conditions, not their contents.
        return "CustomPlateInfo{type=" + mType + ", buttons=" + mButtons.size() + ", conditions=" + mConditions.size() + '}';
    }

    /**
     * A condition on a named variable of the app, e.g. "unread_count > 10".
     */
    public static class Condition implements Serializable {
        private static final long serialVersionUID = 4612874563049553186L;

        /**
         * Only the kind of comparison is stored here; the value stays a string, e.g. "10" in
         * "unread_count > 10".
         */
        public enum Clause {
            LESS,
            GREATER,
            EQUAL,
            LESS_OR_EQUAL,
            GREATER_OR_EQUAL,
            NOT_EQUAL
        }

        /**
         * All three fields are final and set once in the constructor, so a condition cannot change
         * after it is built.
         */
        private final String mVariable;
        private final Clause mClause;
        private final String mValue;

        public Condition(String variable, Clause clause, String value) {
            mVariable = variable;
            mClause = clause;
            mValue = value;
        }

        public String getVariable() {
            return mVariable;
        }

        public Clause getClause() {
            return mClause;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * The plate's text with its look; sizes of 0 and negative alignments keep the layout's.
     */
    public static class TextInfo implements Serializable {
        private static final long serialVersionUID = -1327742219101867093L;

        /**
         * Alignment starts at -1 and size at 0, the values that keep the layout's own, so a text
         * that never sets them keeps the layout's look.
         */
        private int mAlignment = -1;
        private float mSize;
        private String mTextColor;
        private String mText;
        /**
         * Kept beside the raw text; setting one does not update the other.
         */
        private String mFormattedText;

        public int getAlignment() {
            return mAlignment;
        }

        public void setAlignment(int alignment) {
            mAlignment = alignment;
        }

        public float getSize() {
            return mSize;
        }

        public void setSize(float size) {
            mSize = size;
        }

        public String getTextColor() {
            return mTextColor;
        }

        public void setTextColor(String textColor) {
            mTextColor = textColor;
        }

        public String getText() {
            return mText;
        }

        public void setText(String text) {
            mText = text;
        }

        /**
         * The text with its markdown and variables turned into HTML.
         */
        public String getFormattedText() {
            return mFormattedText;
        }

        public void setFormattedText(String formattedText) {
            mFormattedText = formattedText;
        }
    }

    /**
     * A plate button: colours as "#rrggbb" strings, a title and what pressing it does.
     */
    public static class Button implements Serializable {
        private static final long serialVersionUID = 7703151735203815390L;

        private String mFillColor;
        private String mTextColor;
        private String mStrokeColor;
        private String mTitle;
        /**
         * Starts as an empty payload, so getPayload returns non-null unless setPayload passes
         * null. An empty payload has no intent, URL or action.
         */
        private ButtonPayload mPayload = new ButtonPayload();

        public String getFillColor() {
            return mFillColor;
        }

        public void setFillColor(String fillColor) {
            mFillColor = fillColor;
        }

        public String getTextColor() {
            return mTextColor;
        }

        public void setTextColor(String textColor) {
            mTextColor = textColor;
        }

        public String getStrokeColor() {
            return mStrokeColor;
        }

        public void setStrokeColor(String strokeColor) {
            mStrokeColor = strokeColor;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public ButtonPayload getPayload() {
            return mPayload;
        }

        public void setPayload(ButtonPayload payload) {
            mPayload = payload;
        }
    }

    /**
     * What a button does: start an intent, open a URL, or run an action of the app.
     */
    public static class ButtonPayload implements Serializable {
        private static final long serialVersionUID = -9095196553000915233L;

        /**
         * All three targets start null and are set independently.
         */
        private IntentInfo mIntentInfo;
        private String mUrl;
        private CustomPlateButtonAction mAction;

        public IntentInfo getIntentInfo() {
            return mIntentInfo;
        }

        public void setIntentInfo(IntentInfo intentInfo) {
            mIntentInfo = intentInfo;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String url) {
            mUrl = url;
        }

        public CustomPlateButtonAction getAction() {
            return mAction;
        }

        public void setAction(CustomPlateButtonAction action) {
            mAction = action;
        }

        /**
         * The parts of an intent to start.
         */
        public static class IntentInfo implements Serializable {
            private static final long serialVersionUID = 2226532470474707914L;

            /**
             * The intent's action string, separate from the payload's own action field.
             */
            private String mAction;
            private String mUri;
            private String mCategory;
            private String mType;
            private String mComponentClassName;
            private String mComponentPackage;
            /**
             * Declared as HashMap, which is Serializable, so the extras serialize with the rest;
             * setExtras copies any Map into one.
             */
            private HashMap<String, String> mExtras = new HashMap<>();

            public String getAction() {
                return mAction;
            }

            public void setAction(String action) {
                mAction = action;
            }

            public String getUri() {
                return mUri;
            }

            public void setUri(String uri) {
                mUri = uri;
            }

            public String getCategory() {
                return mCategory;
            }

            public void setCategory(String category) {
                mCategory = category;
            }

            public String getType() {
                return mType;
            }

            public void setType(String type) {
                mType = type;
            }

            public String getComponentClassName() {
                return mComponentClassName;
            }

            public void setComponentClassName(String componentClassName) {
                mComponentClassName = componentClassName;
            }

            public String getComponentPackage() {
                return mComponentPackage;
            }

            public void setComponentPackage(String componentPackage) {
                mComponentPackage = componentPackage;
            }

            /**
             * Returns the live map, so callers can add extras in place.
             */
            public Map<String, String> getExtras() {
                return mExtras;
            }

            public void setExtras(Map<String, String> extras) {
                // Copies the entries, so later changes to the caller's map do not show here. A
                // null map makes the HashMap constructor throw NullPointerException.
                mExtras = new HashMap<>(extras);
            }
        }
    }
}

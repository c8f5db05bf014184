/*
 * Common contract of group and item switches. Parcelable lets either travel in a Bundle, and
 * Identifier supplies its Long id.
 */
package ru.pelraro.mailbox.content.pushfilters;

import android.os.Parcelable;

import ru.pelraro.mailbox.content.Identifier;

/**
 * A switch for push notifications: a whole group (all folders) or one item of it (one folder).
 */
public interface PushFilter extends Parcelable, Identifier<Long> {

    Type getFilterType();

    /**
     * Whether pushes pass this filter.
     */
    boolean getState();

    String getTitle();

    /**
     * Its only value is FOLDER. FilterAccessor uses the type as an EnumMap key.
     */
    enum Type {
        FOLDER
    }
}

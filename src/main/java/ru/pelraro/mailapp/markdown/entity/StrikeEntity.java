/*
 * Style entity that puts a StrikethroughSpan over the text of its children, appended through
 * StyleEntity.
 */
package ru.pelraro.mailapp.markdown.entity;

import android.text.style.StrikethroughSpan;

/**
 * Strike text, written between its markers in the source.
 */
public class StrikeEntity extends StyleEntity {

    public StrikeEntity(String source) {
    }

    @Override
    protected Object createSpan() {
        // A new span for each use, so no span object is shared between texts.
        return new StrikethroughSpan();
    }
}

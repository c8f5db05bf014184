/*
 * Style entity that puts an italic StyleSpan over the text of its children, appended through
 * StyleEntity.
 */
package ru.pelraro.mailapp.markdown.entity;

import android.graphics.Typeface;

import android.text.style.StyleSpan;

/**
 * Italic text, written between its markers in the source.
 */
public class ItalicEntity extends StyleEntity {

    public ItalicEntity(String source) {
    }

    @Override
    protected Object createSpan() {
        // A new span for each use, so no span object is shared between texts.
        return new StyleSpan(Typeface.ITALIC);
    }
}

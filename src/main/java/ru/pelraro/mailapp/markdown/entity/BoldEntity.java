/*
 * Style entity that puts a bold StyleSpan over the text of its children, appended through
 * StyleEntity.
 */
package ru.pelraro.mailapp.markdown.entity;

import android.graphics.Typeface;

import android.text.style.StyleSpan;

/**
 * Bold text, written between its markers in the source.
 */
public class BoldEntity extends StyleEntity {

    public BoldEntity(String source) {
    }

    @Override
    protected Object createSpan() {
        // A new span for each use, so no span object is shared between texts.
        return new StyleSpan(Typeface.BOLD);
    }
}

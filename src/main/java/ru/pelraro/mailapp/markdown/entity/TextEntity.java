/*
 * Entity that appends the text of its children or, when they produced none, its own fixed text.
 */
package ru.pelraro.mailapp.markdown.entity;

import android.text.SpannableStringBuilder;

/**
 * Plain text: a leaf's own text, or the whole content made of its children.
 */
public class TextEntity extends Entity {

    private final String mText;

    public TextEntity(String text) {
        mText = text;
    }

    @Override
    public void appendTo(SpannableStringBuilder builder, CharSequence children) {
        // E.g. a leaf with no children appends its own text, while a content node appends what its
        // children rendered.
        builder.append(children.length() > 0 ? children : mText);
    }
}

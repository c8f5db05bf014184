/*
 * Base for entities that append the text of their children and mark all of it with the one span
 * createSpan gives.
 */
package ru.pelraro.mailapp.markdown.entity;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Text of its children under one span.
 */
abstract class StyleEntity extends Entity {

    protected abstract Object createSpan();

    @Override
    public void appendTo(SpannableStringBuilder builder, CharSequence children) {
        // The start is taken before appending, so the span covers exactly the children's text.
        int start = builder.length();
        builder.append(children);
        // Exclusive bounds keep text appended later at either edge out of the span.
        builder.setSpan(createSpan(), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}

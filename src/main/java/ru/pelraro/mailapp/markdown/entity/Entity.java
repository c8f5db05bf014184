package ru.pelraro.mailapp.markdown.entity;

import android.text.SpannableStringBuilder;

/**
 * One piece of formatted text made from a node of the markdown tree.
 */
public abstract class Entity {

    /**
     * Appends this entity's text, with the given text of its children inside it.
     */
    public abstract void appendTo(SpannableStringBuilder builder, CharSequence children) throws PrepareEntityException;
}

/*
 * Entity that resolves its variable path only when appended, appends the formatted value and does
 * not use the children's text.
 */
package ru.pelraro.mailapp.markdown.entity;

import android.text.SpannableStringBuilder;

import ru.pelraro.mailapp.markdown.context.EntityContext;
import ru.pelraro.mailapp.markdown.variable.Variable;

/**
 * The value of a variable, ${/name} in the source.
 */
public class VariableEntity extends Entity {

    private final String mPath;
    private final EntityContext mContext;

    public VariableEntity(String path, EntityContext context) {
        mPath = path;
        mContext = context;
    }

    @Override
    public void appendTo(SpannableStringBuilder builder, CharSequence children) throws PrepareEntityException {
        // Looked up at append time, so each conversion shows the current value.
        Variable variable = mContext.findVariable(mPath);
        if (variable == null) {
            // An unknown path fails the whole conversion instead of leaving a gap in the text.
            throw new PrepareEntityException("Unknown variable " + mPath);
        }
        builder.append(variable.format());
    }
}

/*
 * Parses the source into a tree, then builds styled text bottom-up. Each node's children are
 * rendered first into their own builder, and the entity made for the node then wraps, keeps or
 * replaces that text as it appends it to the parent's builder. One EntityFactory serves a whole
 * conversion, and the shared EntityContext supplies variable values.
 */
package ru.pelraro.mailapp.markdown;

import android.text.SpannableStringBuilder;

import ru.pelraro.mailapp.markdown.entity.Entity;
import ru.pelraro.mailapp.markdown.entity.PrepareEntityException;

import ru.pelraro.mailapp.markdown.context.EntityContext;

/**
 * Turns plate markdown (*bold*, ~strike~, _italic_, ${/variable}) into styled text.
 */
public class MarkdownConverter {

    private final EntityContext mContext;

    public MarkdownConverter(EntityContext context) {
        mContext = context;
    }

    public CharSequence convert(String source) throws ParseException, PrepareEntityException {
        SimpleNode root = new MarkdownParser().parse(source);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        append(builder, root, new EntityFactory(mContext), source);
        return builder;
    }

    private void append(SpannableStringBuilder builder, Node node, EntityFactory factory, String source)
            throws PrepareEntityException {
        // Children get a separate builder so a style entity can span exactly their text, not text
        // its siblings appended before it.
        SpannableStringBuilder children = new SpannableStringBuilder();
        for (int i = 0; i < node.getChildCount(); i++) {
            append(children, node.getChild(i), factory, source);
        }
        Entity entity = factory.createEntity(node, source);
        // An unknown variable throws here and stops the whole conversion, so no partial text is
        // returned.
        entity.appendTo(builder, children);
    }
}

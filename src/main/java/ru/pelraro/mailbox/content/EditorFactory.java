/*
 * A serializable description of an edit's target, an entity kind and its ids, from which an Editor
 * can be rebuilt against a data manager after the dialog holding it is recreated.
 */
package ru.pelraro.mailbox.content;

import java.io.Serializable;

import ru.pelraro.ctrl.dialogs.EntityAction;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Remembers which items an operation is about, so a dialog can build the editor for them later,
 * even after being recreated.
 */
public interface EditorFactory extends Serializable {

    /**
     * The data manager is passed in rather than stored, so it is not part of the serialized state.
     */
    Editor<? extends Editor<?>> edit(CommonDataManager dataManager);

    EntityAction.Entity getEntity();

    String[] getIds();
}

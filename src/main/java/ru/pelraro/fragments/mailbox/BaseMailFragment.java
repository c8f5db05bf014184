/*
 * getDataManager looks the CommonDataManager up from the fragment's context on every call instead
 * of keeping it in a field.
 */
package ru.pelraro.fragments.mailbox;

import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Base of the mail fragments hosted by a {@link ru.pelraro.ui.BaseMailActivity}.
 */
public abstract class BaseMailFragment extends EventFragment {

    public CommonDataManager getDataManager() {
        return CommonDataManager.from(getContext());
    }
}

package ru.pelraro.fragments.mailbox;

import ru.pelraro.util.BaseAppReporter;

/**
 * Fragment with a content area in which messages and ad-related snackbars are shown.
 */
public abstract class BaseAdvertisingFragment extends UndoSnackbarFragment {

    public abstract boolean showSnackbar(String message, BaseAppReporter.Period period);
}

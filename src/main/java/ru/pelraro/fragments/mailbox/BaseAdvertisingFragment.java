/*
 * onCreateView only forwards its arguments unchanged to createView and returns that view, so the
 * content comes wholly from subclasses. showSnackbar takes a message and a BaseAppReporter.Period,
 * and what its boolean result means is left to each subclass.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.util.BaseAppReporter;

/**
 * Fragment with a content area in which messages and ad-related snackbars are shown; subclasses
 * build the content in {@link #createView}, so the layers above can wrap its creation.
 */
public abstract class BaseAdvertisingFragment extends UndoSnackbarFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract boolean showSnackbar(String message, BaseAppReporter.Period period);
}

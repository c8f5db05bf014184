/*
 * Declares the callbacks a host activity implements so that the filter and search choices made in
 * a dialog reach it. These cover a date range for a server id, a search query and folder, and a
 * period check.
 */
package ru.pelraro.uikit.dialog;

import android.support.v4.app.DialogFragment;

import java.util.Date;

import ru.pelraro.util.BaseAppReporter;

/**
 * A dialog whose choices are applied by its host activity through DialogActionListener.
 */
public abstract class ActionDialog extends DialogFragment {

    public interface DialogActionListener {
        void applyDateRange(Date start, Date end, String serverId);

        void setSearchQuery(String query);

        void setSearchFolder(String folder);

        boolean checkPeriod(String folder, BaseAppReporter.Period period);
    }
}

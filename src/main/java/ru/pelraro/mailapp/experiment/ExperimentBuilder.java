/*
 * Collects a name, domains and two actions through chained setters, and then start decides once
 * which action to run. The domain test is an ExperimentFilter that accepts when any domain's
 * MyComFilter accepts. That filter is wrapped in a PrefsFilter, whose accepts gives the final
 * answer.
 */
package ru.pelraro.mailapp.experiment;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the experiment action when the experiment applies to this build (its brand is one of the
 * experiment's domains, or the "force_filter_accept" preference says so), else the default action.
 * A missing action does nothing.
 */
class ExperimentBuilder {

    private final Context mContext;
    /**
     * Keeps the order of addition; with no domains the domain test is false.
     */
    private final List<String> mDomains = new ArrayList<>();
    private String mName;
    private Runnable mDefaultAction;
    private Runnable mExperimentAction;

    private ExperimentBuilder(Context context) {
        mContext = context;
    }

    static ExperimentBuilder create(Context context) {
        return new ExperimentBuilder(context);
    }

    ExperimentBuilder setName(String name) {
        mName = name;
        return this;
    }

    ExperimentBuilder addDomain(String domain) {
        mDomains.add(domain);
        return this;
    }

    ExperimentBuilder setDefaultAction(Runnable action) {
        mDefaultAction = action;
        return this;
    }

    ExperimentBuilder setExperimentAction(Runnable action) {
        mExperimentAction = action;
        return this;
    }

    void start() {
        Runnable action = new PrefsFilter(mContext, new ExperimentFilter() {
            @Override
            public boolean accepts() {
                // Stops at the first accepting domain, so the filters of later domains are never
                // built.
                for (String domain : mDomains) {
                    if (new MyComFilter(domain).accepts()) {
                        return true;
                    }
                }
                return false;
            }
        }).accepts() ? mExperimentAction : mDefaultAction;
        if (action != null) {
            action.run();
        }
    }

    @Override
    public String toString() {
        // Leaves out the actions; e.g. name "x" with domains a and b gives Experiment{x,
        // domains=[a, b]}.
        return "Experiment{" + mName + ", domains=" + mDomains + '}';
    }
}

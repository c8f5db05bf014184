/*
 * One-method test that ExperimentBuilder builds per domain and wraps in a preference filter.
 */
package ru.pelraro.mailapp.experiment;

/**
 * Decides whether an experiment applies.
 */
interface ExperimentFilter {
    boolean accepts();
}

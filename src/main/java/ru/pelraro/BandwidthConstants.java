/*
 * AppSettings implements these three getters from its primary, secondary and number fields.
 */
package ru.pelraro;

/**
 * Upper bandwidth limits, in kbps, of the poor, moderate and good connection classes.
 */
public interface BandwidthConstants {
    int getPoorBandwidth();

    int getModerateBandwidth();

    int getGoodBandwidth();
}

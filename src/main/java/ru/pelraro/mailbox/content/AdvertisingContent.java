/*
 * Combines an id, a mapping to the entity type T and serializability with the ad's type, location
 * and statistics.
 */
package ru.pelraro.mailbox.content;

import java.io.Serializable;
import java.util.Collection;

/**
 * Advertising shown at one place of the app: list banners or an interstitial.
 */
public interface AdvertisingContent<T> extends Identifier<Long>, EntityMapper<T>, Serializable {

    Advertising.Type getType();

    Collection<AdsStatistic> getStatistics();

    Advertising.Location getLocation();
}

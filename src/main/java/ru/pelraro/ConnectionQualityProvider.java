/*
 * MailApplication registers the composite manager under this type, and ConnectionQualityController
 * reads it.
 */
package ru.pelraro;

import com.facebook.network.connectionclass.ConnectionQuality;

/**
 * Gives the current connection quality.
 */
public interface ConnectionQualityProvider {
    ConnectionQuality getConnectionQuality();
}

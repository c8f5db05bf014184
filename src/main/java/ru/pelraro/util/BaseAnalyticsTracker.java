/*
 * Adds two device-wide values to the parameter map built by the base analytics class. Every
 * subclass whose events go through buildParams then reports them with its own parameters.
 */
package ru.pelraro.util;

import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.AnalyticsBase;
import ru.pelraro.analytics.AnalyticsParam;
import ru.pelraro.mailbox.content.ConnectionClassManagerWrapper;

public abstract class BaseAnalyticsTracker extends AnalyticsBase {
    @Override
    protected Map<String, String> buildParams(final List<AnalyticsParam> analyticsParams, final Map<String, String> parameters) {
        final Map<String, String> result = super.buildParams(analyticsParams, parameters);

        // Reads -1 until DeviceClassHolder.initDeviceClass has run, so events built before that
        // report "-1".
        result.put("device_class", String.valueOf(DeviceClassHolder.getDeviceClass()));

        result.put("connection_class", ConnectionClassManagerWrapper.getCurrentBandwidthQuality().name());

        return result;
    }
}

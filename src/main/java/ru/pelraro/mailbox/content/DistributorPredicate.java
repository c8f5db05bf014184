package ru.pelraro.mailbox.content;

import org.apache.commons.collections4.Predicate;

/**
 * Accepts a distributor whose build data matches this device.
 */
public class DistributorPredicate implements Predicate<Distributor> {

    @Override
    public boolean evaluate(Distributor distributor) {
        // The distributor's null build fields act as wildcards against the device build.
        return distributor.getBuildInfo().matches(Distributor.BuildInfo.defaultInstance());
    }
}

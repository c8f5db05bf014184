/*
 * Builds an ad request with the type fixed to interstitial, and sends visitors to their
 * interstitial branch, passing only the location.
 */
package ru.pelraro.mailbox.cmd.database;

import ru.pelraro.mailbox.content.Advertising;

/**
 * Asks for the interstitial ad of one location.
 */
public class InterstitialAdvertisingContentInfo extends AdvertisingContentInfo {
    private static final long serialVersionUID = 3815392214761436010L;

    public InterstitialAdvertisingContentInfo(Advertising.Location location) {
        super(Advertising.Type.INTERSTITIAL, location);
    }

    @Override
    public <V> V acceptVisitor(Visitor<V> visitor) {
        return visitor.visitInterstitial(getLocation());
    }
}

package ru.pelraro.mailapp.subscription;

/**
 * SubscriptionBase extended with an expiration value, which SubscriptionItem exposes through
 * getExpirationTime.
 */
public class SubscriptionData extends SubscriptionBase {

    private long validUntil;

    public long getValidUntil() {
        return validUntil;
    }
}

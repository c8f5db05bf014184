/*
 * Describes an advertising slot by its type and location, as a serializable value that subclasses
 * extend with their own targeting data. Callers read the content through acceptVisitor, which
 * hands the subclass's fields to the matching Visitor method, so each kind of content is handled
 * without casts.
 */
package ru.pelraro.mailbox.cmd.database;

import java.io.Serializable;
import java.util.Collection;

import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;

public abstract class AdvertisingContentInfo implements Serializable {

    private static final long serialVersionUID = 6247144948637651065L;
    private final Advertising.Type mType;
    private final Advertising.Location mLocation;

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    AdvertisingContentInfo(Advertising.Type type, Advertising.Location location) {
        mType = type;
        mLocation = location;
    }

    public Advertising.Type getType() {
        return mType;
    }

    public Advertising.Location getLocation() {
        return mLocation;
    }

    public abstract <V> V acceptVisitor(Visitor<V> visitor);

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes rather than using instanceof means instances of two different
        // subclasses are never equal, even with the same type and location.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AdvertisingContentInfo advertisingContentInfo = (AdvertisingContentInfo) o;

        if (mType != advertisingContentInfo.mType) {
            return false;
        }
        if (mLocation != advertisingContentInfo.mLocation) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Both fields are dereferenced, so type and location must be non-null.
        int result = mType.hashCode();
        result = 31 * result + (mLocation.hashCode());
        return result;
    }

    /**
     * Has one method per kind of content: banners receive their targeting data, interstitials only
     * their location.
     */
    public interface Visitor<T> {
        T visitBanners(Advertising.Location location,
                       Collection<String> accounts,
                       Collection<MailItemTransactionCategory> categories,
                       String sender);

        T visitInterstitial(Advertising.Location location);
    }
}

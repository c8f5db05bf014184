/*
 * Holds where an advertisement goes, as a media position, a banner position and an advertising
 * type, for subclasses that also report parse results as a PlacementListener. The setters return
 * this so that calls can be chained. equals and hashCode use all three fields, and equals also
 * requires the exact same runtime class.
 */
package ru.pelraro.mailbox.cmd.server.parser.placement;

import ru.pelraro.mailbox.content.Advertising;

public abstract class AdvertisingPlacement implements PlacementListener {

    private int mediaPosition;
    private int bannerPosition;

    private Advertising.Type type;

    /**
     * The banner position starts at 0 and the type stays null until the matching setters are
     * called.
     */
    public AdvertisingPlacement(int mediaPosition) {
        this.mediaPosition = mediaPosition;
    }

    public AdvertisingPlacement setType(Advertising.Type type) {
        this.type = type;
        return this;
    }

    public Advertising.Type getType() {
        return type;
    }

    public AdvertisingPlacement setBannerPosition(int bannerPosition) {
        this.bannerPosition = bannerPosition;
        return this;
    }

    public int getBannerPosition() {
        return bannerPosition;
    }

    public int getMediaPosition() {
        return mediaPosition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact class check means two different subclasses with equal fields never compare
        // equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AdvertisingPlacement placement = (AdvertisingPlacement) o;

        if (mediaPosition != placement.mediaPosition) {
            return false;
        }
        if (bannerPosition != placement.bannerPosition) {
            return false;
        }
        return type == placement.type;
    }

    @Override
    public int hashCode() {
        // A type that has not been set hashes to 0, matching equals, which accepts a null
        // type.
        int result = type != null ? type.hashCode() : 0;
        // For example, a null type with media position 2 and banner position 3 gives 31 * 0 + 2 =
        // 2, then 31 * 2 + 3 = 65.
        result = 31 * result + mediaPosition;
        result = 31 * result + bannerPosition;
        return result;
    }

    @Override
    public String toString() {
        return "{" +
                "mType = " + type +
                ", med pos = " + mediaPosition +
                ", ban pos = " + bannerPosition +
                "}";
    }
}

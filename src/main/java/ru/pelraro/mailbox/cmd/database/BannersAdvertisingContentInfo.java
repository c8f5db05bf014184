/*
 * Holds the banner variant of advertising content info, with optional targeting set through
 * chained with-methods on one mutable instance. The constructor fixes the type to BANNERS.
 * acceptVisitor passes the location and the three targeting fields to visitBanners, with null for
 * any field whose setter was never called. equals and hashCode build on the parent's and add the
 * three fields, so changing the targeting changes identity.
 */
package ru.pelraro.mailbox.cmd.database;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.utils.address.AddressEntry;
import ru.pelraro.utils.address.AddressParser;

public class BannersAdvertisingContentInfo extends AdvertisingContentInfo {
    private static final long serialVersionUID = -2109241783360607311L;

    /**
     * Stays null until withParticipants gets a non-null string. Once set, it holds both full
     * addresses and their domains.
     */
    @Nullable
    private Collection<String> mParticipants;
    @Nullable
    private Collection<MailItemTransactionCategory> mCategories;
    private String mSender;

    public BannersAdvertisingContentInfo(Advertising.Location location) {
        super(Advertising.Type.BANNERS, location);
    }

    /**
     * A null argument leaves any earlier participants in place rather than clearing them.
     */
    public BannersAdvertisingContentInfo withParticipants(@Nullable String participants) {
        if (participants != null) {
            mParticipants = parseParticipants(participants);
        }
        return this;
    }

    /**
     * Unlike withParticipants, a null here does overwrite the earlier value.
     */
    public BannersAdvertisingContentInfo withCategories(@Nullable Collection<MailItemTransactionCategory> categories) {
        mCategories = categories;
        return this;
    }

    public BannersAdvertisingContentInfo withSender(String sender) {
        this.mSender = sender;
        return this;
    }

    @Override
    public <V> V acceptVisitor(Visitor<V> visitor) {
        return visitor.visitBanners(getLocation(), mParticipants, mCategories, mSender);
    }

    private Collection<String> parseParticipants(String metaThreadParticipants) {
        Collection<String> participants = new HashSet<>();
        AddressEntry[] array = AddressParser.parse(metaThreadParticipants);
        for (AddressEntry anArray : array) {
            String address = anArray.getEmail();
            if (!TextUtils.isEmpty(address) && address.contains("@")) {
                participants.add(address);
                // split drops trailing empty strings, so "a@" gives one element and no domain is
                // added. For "x@y@z", split[1] is "y".
                String[] split = address.split("@");
                if (split.length > 1) {
                    participants.add(split[1]);
                }
            }
        }
        return participants;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        BannersAdvertisingContentInfo that = (BannersAdvertisingContentInfo) o;

        // Null is compared null-safely, and a null collection does not equal an empty one.
        if (mParticipants != null ? !mParticipants.equals(that.mParticipants) : that.mParticipants != null) {
            return false;
        }
        if (mCategories != null ? !mCategories.equals(that.mCategories) : that.mCategories != null) {
            return false;
        }
        return mSender != null ? mSender.equals(that.mSender) : that.mSender == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mParticipants != null ? mParticipants.hashCode() : 0);
        result = 31 * result + (mCategories != null ? mCategories.hashCode() : 0);
        result = 31 * result + (mSender != null ? mSender.hashCode() : 0);
        return result;
    }
}

/*
 * Immutable carrier of three smart-reply flags for a fragment. It is built through the nested
 * Builder and can move as a Parcelable or through Java serialization. The Parcel format is three
 * bytes in a fixed order: has smart reply, been viewed, launched from smart reply. The Parcel
 * constructor reads them back in that same order, so any new field has to be added at the same
 * position in both.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SmartReplyFragmentParams implements Parcelable, Serializable {

    private static final long serialVersionUID = 268894037761997631L;

    private final boolean mHasSmartReply;
    private final boolean mBeenViewedSmartReply;
    private final boolean mIsLaunchFromSmartReply;

    protected SmartReplyFragmentParams(Parcel in) {
        // Any nonzero byte counts as true, and the reads must stay in the order used by
        // writeToParcel.
        mHasSmartReply = in.readByte() != 0;
        mBeenViewedSmartReply = in.readByte() != 0;
        mIsLaunchFromSmartReply = in.readByte() != 0;
    }

    /**
     * Copies the builder's current values, so changing the builder later does not affect an
     * instance already built.
     */
    protected SmartReplyFragmentParams(Builder builder) {
        this.mHasSmartReply = builder.hasSmartReply;
        this.mBeenViewedSmartReply = builder.beenViewedSmartReply;
        this.mIsLaunchFromSmartReply = builder.launchFromSmartReply;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each flag takes one byte, 1 for true and 0 for false.
        parcel.writeByte((byte) (mHasSmartReply ? 1 : 0));
        parcel.writeByte((byte) (mBeenViewedSmartReply ? 1 : 0));
        parcel.writeByte((byte) (mIsLaunchFromSmartReply ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<SmartReplyFragmentParams> CREATOR = new Creator<SmartReplyFragmentParams>() {

        public SmartReplyFragmentParams createFromParcel(Parcel parcel) {
            return new SmartReplyFragmentParams(parcel);
        }

        public SmartReplyFragmentParams[] newArray(int size) {
            return new SmartReplyFragmentParams[size];
        }
    };

    public boolean hasSmartReply() {
        return mHasSmartReply;
    }

    public boolean beenViewedSmartReply() {
        return mBeenViewedSmartReply;
    }

    public boolean isLaunchFromSmartReply() {
        return mIsLaunchFromSmartReply;
    }

    @Override
    public String toString() {
        return "SmartReplyFragmentParams [mHasSmartReply=" + mHasSmartReply + ", mBeenViewedSmartReply="
                + mBeenViewedSmartReply + ", mIsLaunchFromSmartReply=" + mIsLaunchFromSmartReply + "]";
    }

    /**
     * Flags never set stay false, so new Builder().build() gives all three false. Each setter
     * returns the builder for chaining, and each build() makes a new independent instance.
     */
    public static class Builder {

        private boolean hasSmartReply;
        private boolean beenViewedSmartReply;
        private boolean launchFromSmartReply;

        public Builder setHasSmartReply(boolean hasSmartReply) {
            this.hasSmartReply = hasSmartReply;
            return this;
        }

        public Builder setBeenViewedSmartReply(boolean beenViewedSmartReply) {
            this.beenViewedSmartReply = beenViewedSmartReply;
            return this;
        }

        public Builder setLaunchFromSmartReply(boolean launchFromSmartReply) {
            this.launchFromSmartReply = launchFromSmartReply;
            return this;
        }

        public SmartReplyFragmentParams build() {
            return new SmartReplyFragmentParams(this);
        }

    }
}

/*
 * Parcelable holder for a header's text and whether it is expanded, so the pair survives being
 * written to and rebuilt from a Parcel. New instances start collapsed, and only the flag can
 * change afterwards.
 */
package ru.pelraro.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class HeaderInfoState implements Parcelable{
    public static final Creator<HeaderInfoState> CREATOR = new HeaderInfoStateCreator();

    private String headerText;
    private boolean expanded;

    public HeaderInfoState(final String headerText) {
        this.headerText = headerText;
        this.expanded = false;
    }

    /**
     * Reads in the order writeToParcel writes: the text first, then the flag as a byte, where any
     * nonzero value counts as expanded.
     */
    protected HeaderInfoState(Parcel in) {
        headerText = in.readString();
        expanded = in.readByte() != 0;
    }

    public void setExpanded(final boolean expanded) {
        this.expanded = expanded;
    }

    public String getHeaderText() {
        return headerText;
    }

    public boolean getExpanded() {
        return expanded;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(headerText);
        // The flag is written as the byte 1 or 0, since Parcel is read back here by position and
        // type rather than by name.
        dest.writeByte((byte) (expanded ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private static class HeaderInfoStateCreator implements Creator<HeaderInfoState> {
        @Override
        public HeaderInfoState createFromParcel(Parcel creator) {
            return new HeaderInfoState(creator);
        }

        @Override
        public HeaderInfoState[] newArray(int size) {
            return new HeaderInfoState[size];
        }
    }
}

// Stand-in for the emoji/sticker keyboard library's class of this one-letter name (the library is not
// served by a registry): a sticker, known by its id.
package github.ankushsachdeva.emojicon;

public class t {
    private final String mId;

    public t(String id) {
        mId = id;
    }


    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof t && (mId != null ? mId.equals(((t) o).mId) : ((t) o).mId == null);
    }

    @Override
    public int hashCode() {
        return mId != null ? mId.hashCode() : 0;
    }
}

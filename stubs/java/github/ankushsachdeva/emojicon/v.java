// Stand-in for the emoji/sticker keyboard library's class of this one-letter name (the library is not
// served by a registry): a sticker pack: its id, name and stickers.
package github.ankushsachdeva.emojicon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class v {
    private final String mId;
    private final String mName;
    private final List<t> mStickers;

    public v(String id, String name, List<t> stickers) {
        mId = id;
        mName = name;
        mStickers = Collections.unmodifiableList(new ArrayList<>(stickers));
    }




    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof v)) return false;
        v that = (v) o;
        return (mId != null ? mId.equals(that.mId) : that.mId == null)
                && (mName != null ? mName.equals(that.mName) : that.mName == null)
                && mStickers.equals(that.mStickers);
    }

    @Override
    public int hashCode() {
        int result = mId != null ? mId.hashCode() : 0;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        return 31 * result + mStickers.hashCode();
    }
}

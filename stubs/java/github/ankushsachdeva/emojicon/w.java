// Stand-in for the emoji/sticker keyboard library's class of this one-letter name (the library is not
// served by a registry): where the keyboard gets its sticker packs.
package github.ankushsachdeva.emojicon;

import java.util.List;

public interface w {
    List<v> a();
}

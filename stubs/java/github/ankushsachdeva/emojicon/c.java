// Stand-in for the emoji/sticker keyboard library's class of this one-letter name (the library is not
// served by a registry): how the keyboard loads sticker images: a(width, height, url,
// view, callback) loads into a view, a(key) gives a cached image, b(url) one in memory.
package github.ankushsachdeva.emojicon;

import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public interface c {
    void a(int width, int height, String url, ImageView imageView, a callback);

    BitmapDrawable a(String key);

    BitmapDrawable b(String url);

    /**
     * Told the original size of a loaded image.
     */
    interface a {
        void a(Point size);
    }
}

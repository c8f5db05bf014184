/*
 * Declares the avatar-loading operations that callers use with only an email address. It also
 * exposes the placeholder and fallback bitmaps, the pixel size avatars are requested at, and a
 * command factory. Implementations supply the account themselves, as AvatarLoaderAdapter does.
 */
package ru.pelraro.util.bitmapfun.upgrade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import ru.pelraro.mailbox.cmd.Command;

public interface AvatarLoader {

    void loadAvatarToTarget(ImageView imageView, String email, Context context, ImageViewTarget target);

    void loadAvatar(ImageView imageView, String email, Context context);

    void loadAvatarWithUrl(ImageView imageView, String email, Context context, String avatarLink);

    /**
     * A null avatarLink lets the implementation build the avatar address itself; the given target
     * receives the result.
     */
    void loadAvatarInto(ImageView imageView, String email, Context context,  @Nullable String avatarLink, AvatarTarget target);

    void loadAvatarWithTarget(ImageView imageView, String email, Context context, @Nullable String avatarLink);

    Bitmap getLoadingBitmap();

    Bitmap getDefaultBitmap();

    BitmapDrawable getAvatarDrawable(String url, Context context);

    int getAvatarSize();

    Command createLoadAvatarCommand(Context context);

}

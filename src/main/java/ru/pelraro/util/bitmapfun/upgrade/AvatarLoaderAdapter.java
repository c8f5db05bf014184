/*
 * Binds a MailImageLoader to one account so that callers only pass an email. Each load method
 * forwards its arguments to the loader and inserts the stored account as the loader's second
 * argument. The bitmap, size and command accessors pass straight through.
 */
package ru.pelraro.util.bitmapfun.upgrade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import ru.pelraro.mailbox.cmd.Command;

public class AvatarLoaderAdapter implements AvatarLoader {

    /**
     * Holds all loading state; apart from the account, the adapter keeps nothing of its own.
     */
    private final MailImageLoader loader;
    /**
     * Sent as the loader's second argument on every avatar call. There it feeds the avatar address
     * builder and the request parameters.
     */
    private final String account;

    public AvatarLoaderAdapter(MailImageLoader loader, String account) {
        this.loader = loader;
        this.account = account;
    }

    @Override
    public void loadAvatarToTarget(ImageView imageView, String email, Context context, ImageViewTarget target) {
        loader.loadAvatarToTarget(imageView, account, email, context, target);
    }

    @Override
    public void loadAvatar(ImageView imageView, String email, Context context) {
        loader.loadAvatar(imageView, account, email, context);
    }

    @Override
    public void loadAvatarWithUrl(ImageView imageView, String email, Context context, String avatarLink) {
        loader.loadAvatarWithUrl(imageView, account, email, context, avatarLink);
    }

    @Override
    public void loadAvatarWithTarget(ImageView imageView, String email, Context context, @Nullable String avatarLink) {
        loader.loadAvatarWithTarget(imageView, account, email, context, avatarLink);
    }

    @Override
    public void loadAvatarInto(ImageView imageView, String email, Context context, @Nullable String avatarLink, AvatarTarget target) {
        loader.loadAvatarInto(imageView, account, email, context, avatarLink, target);
    }


    @Override
    public BitmapDrawable getAvatarDrawable(String url, Context context) {
        // The loader receives the account in its first slot and this url in its second. It hands
        // both to AvatarUrlCreator before loading synchronously.
        return loader.getAvatarDrawable(account, url, context);
    }

    @Override
    public Bitmap getLoadingBitmap() {
        return loader.getLoadingBitmap();
    }

    @Override
    public Bitmap getDefaultBitmap() {
        return loader.getDefaultBitmap();
    }

    @Override
    public Command createLoadAvatarCommand(Context context) {
        return loader.createStoreAvatarCommand(context);
    }

    @Override
    public int getAvatarSize() {
        return loader.getAvatarSize();
    }
}

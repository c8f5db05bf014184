/*
 * Routes an attachment to a MailImageLoader call chosen by its runtime type, so one call site can
 * load thumbnails for each attachment kind the chain checks. Server attaches, links and virtual
 * entries build a URL and go through loadRemote. Remote entries load from a content URI, local
 * files load through loadCached and cloud entries load through loadLocal. Each loader call
 * receives the target, the size and the context, and draws into the target itself.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;

import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.AttachLink;
import ru.pelraro.mailbox.content.MailAttachEntryCloud;
import ru.pelraro.mailbox.content.MailAttacheEntryLocalFile;
import ru.pelraro.mailbox.content.MailAttacheEntryRemote;
import ru.pelraro.mailbox.content.MailAttacheEntryVirtual;

public class ThumbnailLoadDispatcher {

    private final ru.pelraro.util.bitmapfun.upgrade.MailImageLoader imageFetcher;

    public ThumbnailLoadDispatcher(ru.pelraro.util.bitmapfun.upgrade.MailImageLoader imageFetcher) {
        this.imageFetcher = imageFetcher;
    }

    public void loadThumbnail(AttachInformation attach, ru.pelraro.util.bitmapfun.upgrade.ImageViewTarget holder, Context context, int height, int width) {
        // The instanceof checks run in order and the first match wins. An object that matches none
        // of these types loads nothing.
        if (attach instanceof Attach) {
            Attach ca = (Attach) attach;
            loadAttachThumbnail(ca, holder, context, height, width);
        } else if (attach instanceof AttachLink) {
            AttachLink al = (AttachLink) attach;
            loadLinkThumbnail(al, holder, context, height, width);
        } else if (attach instanceof MailAttacheEntryVirtual) {
            MailAttacheEntryVirtual ma = (MailAttacheEntryVirtual) attach;
            loadVirtualThumbnail(ma, holder, context, height, width);
        } else if (attach instanceof MailAttachEntryCloud) {
            MailAttachEntryCloud cloud = (MailAttachEntryCloud) attach;
            loadCloudThumbnail(cloud, holder, context, height, width);
        } else if (attach instanceof MailAttacheEntryLocalFile) {
            MailAttacheEntryLocalFile local = (MailAttacheEntryLocalFile) attach;
            loadLocalFileThumbnail(local, holder, context, height, width);
        } else if (attach instanceof MailAttacheEntryRemote) {
            MailAttacheEntryRemote remote = (MailAttacheEntryRemote) attach;
            loadRemoteThumbnail(remote, holder, context, height, width);
        }
    }

    private void loadAttachThumbnail(Attach attach, ru.pelraro.util.bitmapfun.upgrade.ImageViewTarget holder, Context context, int height, int width) {
        // When an attach, link or virtual entry reports no thumbnail, nothing is requested and the
        // target keeps what it already shows.
        if (attach.needShowThumbnail()) {
            String url = attach.getThumbnailUrl(context, width, height);
            fetchThumbnail(holder, context, url, height, width);
        }
    }

    private void loadLinkThumbnail(AttachLink attach, ru.pelraro.util.bitmapfun.upgrade.ImageViewTarget holder, Context context, int height, int width) {
        if (attach.needShowThumbnail()) {
            String url = attach.getThumbnailUrl();
            fetchThumbnail(holder, context, url, height, width);
        }
    }

    private void loadVirtualThumbnail(MailAttacheEntryVirtual virtual, ru.pelraro.util.bitmapfun.upgrade.ImageViewTarget holder, Context context, int height, int width) {
        if (virtual.needShowThumbnail()) {
            // Any object reaching this branch failed the Attach check, so the URL is built from
            // the entry's id through the static Attach helper.
            String url = Attach.getThumbnailUrl(context, virtual.getId(), width, height);
            fetchThumbnail(holder, context, url, height, width);
        }
    }

    private void loadRemoteThumbnail(MailAttacheEntryRemote remote, ru.pelraro.util.bitmapfun.upgrade.ImageViewTarget holder, Context context, int height, int width) {
        if (remote.hasThumbnail()){
            imageFetcher.loadContentUri(remote.getUri(), holder, width, height, context);
        }
    }

    private void loadLocalFileThumbnail(MailAttacheEntryLocalFile local, ru.pelraro.util.bitmapfun.upgrade.ImageViewTarget holder, Context context, int height, int width) {
        // Local file and cloud entries have no needs-thumbnail check and always request an image.
        imageFetcher.loadCached(local.getFilePath(), holder, width, height, context);
    }

    private void loadCloudThumbnail(MailAttachEntryCloud cloud, ru.pelraro.util.bitmapfun.upgrade.ImageViewTarget holder, Context context, int height, int width) {
        imageFetcher.loadLocal(cloud.getUri(), holder, width, height, context);
    }

    private void fetchThumbnail(ru.pelraro.util.bitmapfun.upgrade.ImageViewTarget holder, Context context, String url, int height, int width) {
        // The loader takes width before height, the reverse of this method's parameter order.
        // Every loader call in this class reorders the two values the same way.
        imageFetcher.loadRemote(url, holder, width, height, context);
    }

}

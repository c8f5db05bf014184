/*
 * Fills RecyclerView item views for attachments. For a file attachment it shows size, name and
 * extension, a file-type icon and background, and a link or cloud badge, then starts an
 * asynchronous thumbnail load. For a money attachment it shows the card image, the amount with its
 * currency symbol, and a fade mask and action helper that depend on whether the transaction is
 * final. bind() reuses a holder cached in the view's tag and hands it to bindAttach(), which sets
 * the hash tag, fills the views and then starts the load. Sizes are read from resources once in
 * the constructor and shared by every bind. The static isThumbnailReady() inspects a view's
 * current thumbnail drawable.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.fragments.view.AutoRotateImageView;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.AttachMoneyViewModel;
import ru.pelraro.mailbox.content.AttachmentHelper;
import ru.pelraro.mailbox.content.FileType;
import ru.pelraro.mailbox.content.UploadType;
import ru.pelraro.uikit.utils.ViewUtils;
import ru.pelraro.util.bitmapfun.upgrade.MailImageLoader;
import ru.pelraro.utils.FileUtils;

public class AttachViewBinder {

    private final Context context;
    private final ThumbnailLoadDispatcher thumbnailLoader;
    /**
     * Maps an extension to a FileType, which supplies the icon, the thumbnail background and the
     * text-info background.
     */
    private FileTypeResolver typeResolver;
    /**
     * Used only as the maximum width passed to thumbnail loading.
     */
    private final int maxWidth;
    /**
     * Serves both as the layout height of attachInternal and as the requested thumbnail height.
     */
    private final int height;
    /**
     * Used only for the layout width of attachInternal.
     */
    private final int width;

    /**
     * Shared base so file and money holders both expose the thumbnail image view.
     */
    public abstract static class BaseAttachViewHolder extends RecyclerView.ViewHolder {
        public final AutoRotateImageView thumbnail;

        public BaseAttachViewHolder(View itemView) {
            super(itemView);
            thumbnail = (AutoRotateImageView) itemView.findViewById(R.id.attachment_thumbnail);
        }
    }

    public static class AttachViewHolder extends BaseAttachViewHolder {

        public final ImageView icon;
        public final ImageView attachLinkIcon;
        public final TextView mediaFileSize;

        public final ViewGroup unknownInfoContainer;
        public final TextView unknownFileSize;
        public final TextView unknownFileName;
        public final TextView unknownFileExtension;
        public final TextView defaultExtension;

        public final ViewGroup attachInternal;
        public final View attachFrame;

        public AttachViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.attachment_icon);
            attachLinkIcon = (ImageView) itemView.findViewById(R.id.attachment_attachlink_icon);
            mediaFileSize = (TextView) itemView.findViewById(R.id.media_file_size);
            unknownInfoContainer = (ViewGroup) itemView.findViewById(R.id.unknown_file_info_container);
            unknownFileSize = (TextView) itemView.findViewById(R.id.unknown_file_size);
            unknownFileName = (TextView) itemView.findViewById(R.id.unknown_file_name);
            unknownFileExtension = (TextView) itemView.findViewById(R.id.unknown_file_extension);
            defaultExtension = (TextView) itemView.findViewById(R.id.preview_default_extension);
            attachInternal = (ViewGroup) itemView.findViewById(R.id.attach_internal);
            attachFrame = itemView.findViewById(R.id.attachment_frame);
        }
    }

    public static class MoneyViewHolder extends BaseAttachViewHolder {

        public final TextView amount;
        public final View fadeMask;
        /**
         * Action view built by AttachItemViews and wired to the listener; bindMoney and
         * bindMoneyPending toggle it.
         */
        public final View helper;

        public MoneyViewHolder(View itemView, AttachmentsAdapter.AttachItemListener listener) {
            super(itemView);
            amount = (TextView) itemView.findViewById(R.id.money_amount);
            fadeMask = itemView.findViewById(R.id.fade_mask);
            helper = AttachItemViews.createActionView(this, listener);
        }
    }

    public AttachViewBinder(Context context, MailImageLoader thumbnailLoader) {
        this.context = context;
        typeResolver = new FileTypeResolver();
        Resources resources = context.getResources();
        maxWidth = resources.getDimensionPixelSize(R.dimen.attachment_max_width);
        height = resources.getDimensionPixelSize(R.dimen.attachment_height);
        width = resources.getDimensionPixelSize(R.dimen.attachment_width);
        // Each binder wraps the given loader in its own dispatcher, through which all of its
        // thumbnail requests go.
        this.thumbnailLoader = new ThumbnailLoadDispatcher(thumbnailLoader);
    }

    public void bind(View view, AttachInformation attachInfo) {
        // The holder is cached in the view's plain tag, so the findViewById lookups run only the
        // first time a view is bound.
        AttachViewHolder holder = (AttachViewHolder) view.getTag();
        if (holder == null){
            holder = new AttachViewHolder(view);
            view.setTag(holder);
        }
        bindAttach(holder, attachInfo);
    }

    public void bindAttach(AttachViewHolder holder, AttachInformation attachInfo) {
        int hashCode = attachInfo.hashCode();
        // The attach's hashCode is stored on the item view before the views are filled and the
        // load starts, so the view is already marked with this attach when loading begins.
        holder.itemView.setTag(R.id.attach_hash_tag, hashCode);
        bindViewHolder(holder, attachInfo);
        loadThumbnail(holder, attachInfo);
    }

    private void bindViewHolder(AttachViewHolder holder, AttachInformation attachInfo) {
        // Fresh fixed width×height params on every bind put a recycled holder back at the same
        // base size.
        RelativeLayout.LayoutParams attachLayout = new RelativeLayout.LayoutParams(width, height);
        holder.attachInternal.setLayoutParams(attachLayout);

        bindFileIcon(holder, attachInfo);

        // The frame starts hidden on each bind, whatever state a previous item left it in.
        holder.attachFrame.setVisibility(View.INVISIBLE);

        bindCloudTag(holder, attachInfo);

        // With a thumbnail, only a size label is shown over the image. Without one, the text block
        // shows the size, the name without its extension, and the extension.
        if (attachInfo.hasThumbnail()) {
            holder.mediaFileSize.setVisibility(View.VISIBLE);
            holder.unknownInfoContainer.setVisibility(View.GONE);
            holder.mediaFileSize.setText(formatFileSize(attachInfo));
        } else {
            holder.mediaFileSize.setVisibility(View.GONE);
            holder.unknownInfoContainer.setVisibility(View.VISIBLE);
            holder.unknownFileSize.setText(formatFileSize(attachInfo));
            holder.unknownFileName.setText(FileUtils.removeExtension(attachInfo.getFullName()));
            holder.unknownFileExtension.setText(formatFileName(attachInfo));
        }
    }

    void bindMoney(MoneyViewHolder holder, AttachMoneyViewModel model) {
        bindMoneyCommon(holder, model);
        // Final means expired or in any transaction state other than PENDING. For example, a
        // PENDING model that has not expired is not final, so the mask is GONE and the helper is
        // VISIBLE and clickable.
        boolean moneyIsFinal = isMoneyFinal(model);
        holder.fadeMask.setVisibility(moneyIsFinal ? View.VISIBLE : View.GONE);
        holder.helper.setVisibility(moneyIsFinal ? View.GONE : View.VISIBLE);

        // Turning off clickability and clearing the pressed state stops a recycled view from
        // reacting to taps meant for a live item; a live item turns clickability back on.
        holder.helper.setClickable(!moneyIsFinal);
        if (moneyIsFinal) {
            ViewUtils.resetClickState(holder.helper);
        }
    }

    /**
     * Variant that always shows the helper and leaves its clickability untouched; only the mask
     * follows the final check.
     */
    void bindMoneyPending(MoneyViewHolder holder, AttachMoneyViewModel model) {
        bindMoneyCommon(holder, model);
        holder.fadeMask.setVisibility(isMoneyFinal(model) ? View.VISIBLE : View.GONE);
        holder.helper.setVisibility(View.VISIBLE);
    }

    private void bindMoneyCommon(MoneyViewHolder holder, AttachMoneyViewModel model) {
        // The card type's string form is stored under its own tag id on the item view.
        holder.itemView.setTag(R.id.attach_money_tag_id, model.getCardType().toString());
        holder.thumbnail.setImageResource(model.getCardType().getRes());
        TextView view = holder.amount;
        // Text is the amount, a space and the currency symbol, for example "150 ₽" for an amount
        // of 150 and a symbol of ₽.
        view.setText(model.getAmount() + " " + model.getCurrency().getSymbol());
    }

    private boolean isMoneyFinal(AttachMoneyViewModel model) {
        return model.isExpired() || model.getTransactionState() != AttachMoneyViewModel.TransactionState.PENDING;
    }

    private String formatFileSize(AttachInformation attachInfo) {
        return FileUtils.formatSize(context, attachInfo.getFileSizeInBytes());
    }

    private String formatFileName(AttachInformation attachInfo) {
        return FileUtils.getExtension(attachInfo.getFullName());
    }

    private void loadThumbnail(AttachViewHolder holder, AttachInformation attachInfo) {
        // A new listener per bind is bound to this holder, so each request reports to the holder
        // that started it.
        ThumbnailLoadListener loadListener = new ThumbnailLoadListener(context, holder);
        thumbnailLoader.loadThumbnail(attachInfo, loadListener, context, getThumbnailHeight(), getMaxWidth());
    }

    private int getThumbnailHeight() {
        return height;
    }

    private int getMaxWidth() {
        return maxWidth;
    }

    private void bindCloudTag(AttachViewHolder holder, AttachInformation attachInfo) {
        boolean attachLink = AttachmentHelper.isAttachLink(attachInfo);
        boolean cloudAttach = AttachmentHelper.isCloudAttach(attachInfo);
        boolean cloudAttachStock = AttachmentHelper.isCloudStockAttach(attachInfo);
        // An UPLOAD of type CLOUD takes the cloud icon and the cloud tag before the link and cloud
        // checks are looked at.
        if (attachInfo.getUploadType() == UploadType.CLOUD) {
            holder.attachLinkIcon.setTag(context.getString(R.string.tag_attach_cloud));
            holder.attachLinkIcon.setVisibility(View.VISIBLE);
            holder.attachLinkIcon.setImageResource(R.drawable.ic_attach_cloud);
        } else if (attachLink || cloudAttach || cloudAttachStock) {
            // When an attach counts as both a link and a cloud attach, the link wins for both tag
            // and icon: tag_attach_link with the chain image.
            holder.attachLinkIcon.setTag(context.getString(attachLink ? R.string.tag_attach_link : R.string.tag_attach_cloud));
            holder.attachLinkIcon.setVisibility(View.VISIBLE);
            holder.attachLinkIcon.setImageResource(attachLink ? R.drawable.ic_attach_chain : R.drawable.ic_attach_cloud);
        } else {
            // Reset tag
            holder.attachLinkIcon.setTag("");
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            holder.attachLinkIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void bindFileIcon(AttachViewHolder holder, AttachInformation attachInfo) {
        String ext = AttachmentHelper.getExtension(attachInfo);

        // The resolved type drives three things below: the thumbnail background, the info
        // background and the icon.
        FileType matchedFileType = typeResolver.resolve(ext, context);

        holder.thumbnail.setBackgroundResource(matchedFileType.getBackground());
        // Clearing the drawable stops a recycled view from showing the previous item's image until
        // this item's thumbnail arrives.
        holder.thumbnail.setImageDrawable(null);

        holder.unknownInfoContainer.setBackgroundResource(matchedFileType.getTextInfoBackground());
        // For an unsupported format, the extension text replaces the type icon.
        if (AttachmentHelper.isUnsupportedAttachFormat(context, attachInfo)) {
            holder.icon.setVisibility(View.INVISIBLE);
            holder.defaultExtension.setVisibility(View.VISIBLE);
            holder.defaultExtension.setText(getFileExtension(attachInfo));
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(matchedFileType.getRes());
            holder.defaultExtension.setVisibility(View.INVISIBLE);
        }
    }

    public static String getFileExtension(AttachInformation attachInfo) {
        // Removes only the first literal dot, so ".pdf" becomes "pdf".
        return AttachmentHelper.getExtension(attachInfo).replaceFirst("\\.","");
    }

    /**
     * Non-image attaches always count as ready. An image counts as ready only once its view holds
     * a decoded bitmap.
     */
    public static boolean isThumbnailReady(View convertView, AttachInformation attach) {

        boolean result = true;

        if (AttachmentHelper.isImage(attach)) {
            ImageView thumb = (ImageView) convertView.findViewById(R.id.attachment_thumbnail);
            Drawable drawable = thumb.getDrawable();
            if (drawable != null) {
                // A two-layer TransitionDrawable is judged by layer 1, the layer it transitions
                // to, rather than by its first layer.
                boolean isTransitionDrawable = drawable instanceof TransitionDrawable &&
                        ((TransitionDrawable) drawable).getNumberOfLayers() == 2;
                if (isTransitionDrawable) {
                    result = hasBitmap(((TransitionDrawable) drawable).getDrawable(1));
                } else {
                    result = hasBitmap(drawable);
                }
            } else {
                // No drawable yet means the image has not been set, so it is not ready.
                result = false;
            }
        }

        return result;
    }

    private static boolean hasBitmap(Drawable drawable) {
        // Only a BitmapDrawable with a non-null bitmap counts; any other drawable type returns
        // false.
        return (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null);
    }


}

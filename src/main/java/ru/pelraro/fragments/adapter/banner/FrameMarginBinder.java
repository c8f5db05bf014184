/*
 * Keeps an ad item's content clear of a visible frame. A frame counts as visible when the current
 * provider exists, its stroke color differs from its background color and its frame thickness is
 * above zero. In that case the content view's horizontal padding is widened by the frame size, and
 * the bottom layout's bottom margin grows by the same amount.
 */
package ru.pelraro.fragments.adapter.banner;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ru.pelraro.fragments.adapter.AdAdapter;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.utils.ViewUtils;

public class FrameMarginBinder implements BannerBinder<AdAdapter.FramedViewHolder> {

    private AdvertisingBanner banner;
    private Context context;

    public FrameMarginBinder(AdvertisingBanner banner, Context context) {
        this.banner = banner;
        this.context = context;
    }

    public static FrameMarginBinder of(@NonNull AdvertisingBanner banner, @NonNull Context context) {
        return new FrameMarginBinder(banner, context);
    }

    @Override
    public void bind(AdAdapter.FramedViewHolder holder) {
        AdsProvider advertisingProvider = banner.getCurrentProvider();
        if (advertisingProvider != null
                && advertisingProvider.getStrokeColor() != advertisingProvider.getBgColor()
                && advertisingProvider.getFrameThicknessSize() > 0) {
            // The provider gives the thickness in dp; this converts it to pixels so it can be
            // compared with the pixel padding.
            final int frameSize = ViewUtils.
                    dpToPx(advertisingProvider.getFrameThicknessSize(), context);
            final Rect padding = ViewUtils.getPadding(holder.getContentView());
            // shift the content so it is not covered by the frame
            if (padding.left < frameSize || padding.right < frameSize) {
                // Rect.offset adds dx to both left and right. With padding left 0 and right 0 and
                // a 3px frame, the result is left 3 and right 3, with top and bottom unchanged.
                // After this pass both sides are at least frameSize, so binding the same holder
                // again skips the block and the padding and margin do not keep growing.
                padding.offset(frameSize, 0);
                ViewUtils.setPadding(holder.getContentView(), padding);
                RelativeLayout relativeLayout = holder.getBottomLayout();
                // The cast requires the bottom layout's params to be MarginLayoutParams.
                ViewGroup.MarginLayoutParams layoutParams =
                        ((ViewGroup.MarginLayoutParams) relativeLayout.getLayoutParams());
                layoutParams.bottomMargin += frameSize;
                relativeLayout.setLayoutParams(layoutParams);
            }
        }
    }
}

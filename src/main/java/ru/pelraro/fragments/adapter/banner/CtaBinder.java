/*
 * Styles an ad card and its call-to-action button from the banner's current provider. bind swaps
 * in a selectable container background, then recolors that background's inner stroke layer with
 * the provider's frame thickness and colors. It also sets the text colors and an optional Google
 * ad mark, and restyles the CTA button background's stroke, corner radius and fill. Three drawable
 * and visibility settings have defaults and can be changed with chained setters before bind. The
 * three frame and border color getters are protected so subclasses can override the colors.
 */
package ru.pelraro.fragments.adapter.banner;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.fragments.adapter.AdAdapter;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.utils.ViewUtils;

public class CtaBinder implements BannerBinder<AdAdapter.AdViewHolder> {

    /**
     * Container background resource; applyStrokeAndFill needs it to hold a nested layer with id
     * child, and inside that a shape with id stroke.
     */
    @DrawableRes
    private int selectableBgRes = R.drawable.selectable_item_bg_border;
    /**
     * Button background resource; applyCtaStyle casts it to GradientDrawable without a check, so
     * it must resolve to a shape drawable.
     */
    @DrawableRes
    private int ctaBgRes = R.drawable.banner_button_bg;
    /**
     * Applied only when the holder has a googleAdMark view; GONE by default.
     */
    private int adMarkVisibility = View.GONE;
    @NonNull
    private final AdvertisingBanner banner;
    @NonNull
    private final Context context;

    private CtaBinder(@NonNull Context context, @NonNull AdvertisingBanner banner) {
        this.banner = banner;
        this.context = context;
    }

    /**
     * Arguments arrive in the opposite order from the constructor's and are swapped here.
     */
    public static CtaBinder of(@NonNull AdvertisingBanner banner, @NonNull Context context) {
        return new CtaBinder(context, banner);
    }

    public CtaBinder setSelectableBgRes(@DrawableRes int selectableBgRes) {
        this.selectableBgRes = selectableBgRes;
        return this;
    }

    public CtaBinder setCtaBgRes(@DrawableRes int ctaBgRes) {
        this.ctaBgRes = ctaBgRes;
        return this;
    }

    public CtaBinder setAdMarkVisibility(int adMarkVisibility) {
        this.adMarkVisibility = adMarkVisibility;
        return this;
    }

    @Override
    public void bind(AdAdapter.AdViewHolder holder) {
        applyBorder(holder);
        // mutate() gives this view its own drawable state, so recoloring does not carry over to
        // other views built from the same background resource. The frame thickness comes from the
        // provider in dp and is converted to pixels.
        applyStrokeAndFill(holder.getContainer().getBackground().mutate(),
                ViewUtils.dpToPx(getFrameThickness(), context),
                getStrokeColor(),
                getBgColor());
        holder.ctaButton.setTextColor(getProvider().getCtaColor());
        holder.subject.setTextColor(getProvider().getSubjectTextColor());
        holder.snippet.setTextColor(getProvider().getSnippetTextColor());
        holder.ctaButton.setBackgroundResource(ctaBgRes);
        // The Google ad mark is optional in the layout, so a holder without one skips these
        // settings.
        if (holder.googleAdMark != null) {
            holder.googleAdMark.setTextColor(getProvider().getAdMarkTextColorGoogle());
            holder.googleAdMark.setBackgroundColor(getProvider().getGoogleAdLabelBgColor());
            holder.googleAdMark.setVisibility(adMarkVisibility);
        }
        if (holder.ctaButton.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) holder.ctaButton.getBackground().mutate())
                    .setStroke(
                            holder.itemView.getContext().getResources()
                                    .getDimensionPixelSize(R.dimen.action_bar_divider_top_margin),
                            getCtaBorderColor());
        }
        // Runs after the conditional stroke above and sets the stroke again with its own width and
        // the provider's CTA border color, along with the corner radius and fill.
        applyCtaStyle(context, holder.ctaButton.getBackground(), getProvider().getCtaBtnBgColor(),
                getProvider().getCtaBorderColor());
    }

    /**
     * Setting a background resource can reset the view's padding from the drawable, so the padding
     * is captured first and restored afterwards.
     */
    private void applyBorder(AdAdapter.AdViewHolder holder) {
        Rect padding = ViewUtils.getPadding(holder.getContainer());
        holder.getContainer().setBackgroundResource(selectableBgRes);
        ViewUtils.setPadding(holder.getContainer(), padding);
    }

    private void applyStrokeAndFill(Drawable background,
                                     int frameThickness,
                                     int strokeColor,
                                     int fillColor) {
        // Walks two LayerDrawable levels by layer id; a background of another shape or without
        // these ids fails with a cast or null error.
        GradientDrawable item = (GradientDrawable) ((LayerDrawable) (
                (LayerDrawable) background).findDrawableByLayerId(R.id.child))
                .findDrawableByLayerId(R.id.stroke);
        item.setStroke(frameThickness, strokeColor);
        item.setColor(fillColor);
    }

    /**
     * Both sizes come from dimension resources. For example, a 1dp thickness on a density-2 screen
     * gives a 2px stroke.
     */
    private void applyCtaStyle(Context context, Drawable background, int fillColor, int strokeColor) {
        GradientDrawable cta = (GradientDrawable) background.mutate();
        int thickness = context.getResources().getDimensionPixelSize(R.dimen.action_bar_divider_top_margin);
        int round = context.getResources().getDimensionPixelSize(R.dimen.top_bar_counter_stroke_thickness);
        cta.setStroke(thickness, strokeColor);
        cta.setCornerRadius(round);
        cta.setColor(fillColor);
    }

    private int getFrameThickness() {
        return getProvider().getFrameThicknessSize();
    }

    protected int getStrokeColor() {
        return getProvider().getStrokeColor();
    }

    protected int getBgColor() {
        return getProvider().getBgColor();
    }

    @ColorInt
    protected int getCtaBorderColor() {
        return getProvider().getCtaBorderColor();
    }

    AdsProvider getProvider() {
        return banner.getCurrentProvider();
    }
}

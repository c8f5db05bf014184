/*
 * Binds plates, the dismissible prompt items of a RecyclerView list, into view holders. Each
 * PlateBindDelegate subclass chooses a layout and view type and creates a holder. The holder's
 * buttons forward ok, cancel and close taps to a PlateActionListener. bindViewHolder then fills
 * the holder's image, text and buttons from a Plate. Because RecyclerView reuses a holder for any
 * item of the same view type, each delegate must set every view property that another delegate of
 * its type may have changed. Delegates are Serializable and report through isPersistable a fixed
 * per-class flag.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.plus.PlusOneButton;
import com.my.mail.R;

import java.io.Serializable;
import java.util.Set;

import ru.pelraro.ImageLoaderRepository;
import ru.pelraro.mailbox.content.CustomPlateInfo;
import ru.pelraro.mailbox.content.Plate;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.bitmapfun.upgrade.ImageViewTarget;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Sets the tag and debug level for the shared logger below, which GooglePlus uses on each bind.
 */
@LogConfig(logTag = "PlateBindDelegate", logLevel = Level.D)
public abstract class PlateBindDelegate implements Serializable {

    /**
     * Shared view type for every delegate using the common plate layout; subclasses with another
     * layout, or that change the holder's views in ways the others don't restore, must return a
     * different value.
     */
    public static final int TYPE_COMMON = 1;
    private static final long serialVersionUID = -989399557976903113L;
    private static final Log log = Log.getLog(PlateBindDelegate.class);

    protected PlateBindDelegate() {
    }

    /**
     * Each holder gets its own three listener objects, all wrapping the same callbacks. The view
     * comes from getLayout(), which subclasses may override.
     */
    public PlateViewHolder createViewHolder(ViewGroup parent, final PlateActionListener callbacks) {
        return new PlateViewHolder(inflatePlateView(parent),
                new OkClickListener(callbacks),
                new CancelClickListener(callbacks),
                new CloseClickListener(callbacks));
    }

    protected View inflatePlateView(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches item views itself; the parent is
        // still used to resolve the layout params.
        return LayoutInflater.from(parent.getContext()).inflate(getLayout(), parent, false);
    }

    /**
     * Delegates that return the same value must also share a layout, since a holder created by one
     * may be bound by another.
     */
    public int getViewType() {
        return TYPE_COMMON;
    }

    @LayoutRes
    public int getLayout() {
        return R.layout.plate;
    }

    public abstract void bindViewHolder(Context context, PlateViewHolder holder, @NonNull Plate plate);

    protected abstract void bindMessageText(Context context, TextView textView, @NonNull Plate plate);

    public abstract boolean isPersistable();

    /**
     * Does nothing when the plate has no image URL. Otherwise it asks the default cache to load
     * the URL into the image view, sized to the view's current height and passing the plate's
     * image id.
     */
    private static void bindImage(Context context, PlateViewHolder holder, @NonNull Plate plate) {
        if (plate.getImgUrl() != null) {
            ImageLoaderRepository.from(context).getDefaultCache()
                    .loadIntoView(holder.imageView, plate.getImgUrl(), holder.imageView.getHeight(), context, plate.getImgId());
        }
    }

    /**
     * Looks up its views by id once. The base plate layout's children are reached through these
     * fields, and any of them is null when the layout lacks that id.
     */
    public static class PlateViewHolder extends RecyclerView.ViewHolder implements PositionListener {
        final View closeButton;
        final Button okButton;
        final TextView textView;
        final ImageView imageView;
        final Button cancelButton;
        private int primaryState;
        private int secondaryState;

        public PlateViewHolder(View view, View.OnClickListener okListener, View.OnClickListener cancelListener, View.OnClickListener closeListener) {
            super(view);
            closeButton = view.findViewById(R.id.close_button);
            okButton = (Button) view.findViewById(R.id.enable_button);
            textView = (TextView) view.findViewById(R.id.plate_text);
            imageView = (ImageView) view.findViewById(R.id.plate_image);
            cancelButton = (Button) view.findViewById(R.id.cancel_btn);
            // A missing button or a null listener is tolerated. The Facebook and Google+ holders
            // pass null for ok and cancel.
            if (okButton != null) {
                okButton.setOnClickListener(okListener);
            }
            if (closeButton != null) {
                closeButton.setOnClickListener(closeListener);
            }
            if (cancelButton != null) {
                cancelButton.setOnClickListener(cancelListener);
            }
        }

        /**
         * Records the states reported through PositionListener. No code here reads primaryState or
         * secondaryState back.
         */
        @Override
        public void onItemSelected(int state) {
            primaryState = state;
        }

        @Override
        public void onItemRemoved(int state) {
            secondaryState = state;
        }
    }

    /**
     * The close (cross) view maps to onSkip, which is separate from the cancel button's
     * onCancelAction.
     */
    static class CloseClickListener extends BaseClickListener {
        public CloseClickListener(PlateActionListener callbacks) {
            super(callbacks);
        }

        @Override
        public void onClick(View v) {
            getCallbacks().onSkip();
        }
    }

    /**
     * The negative button: the node's disagree (left) branch.
     */
    static class CancelClickListener extends BaseClickListener {
        public CancelClickListener(PlateActionListener callbacks) {
            super(callbacks);
        }

        @Override
        public void onClick(View v) {
            getCallbacks().onCancelAction();
        }
    }

    /**
     * The positive button: the node's agree (right) branch.
     */
    static class OkClickListener extends BaseClickListener {
        public OkClickListener(PlateActionListener callbacks) {
            super(callbacks);
        }

        @Override
        public void onClick(View v) {
            getCallbacks().onOkAction();
        }
    }

    /**
     * Holds the PlateActionListener given to createViewHolder. Each concrete listener forwards a
     * single tap to one of its methods.
     */
    private abstract static class BaseClickListener implements View.OnClickListener {
        private PlateActionListener callbacks;

        public BaseClickListener(PlateActionListener callbacks) {
            this.callbacks = callbacks;
        }

        public PlateActionListener getCallbacks() {
            return callbacks;
        }
    }

    /**
     * Binds an image resource, the current node's message with the app label, and both button
     * texts. Not persistable.
     */
    public static class RateApp extends PlateBindDelegate {

        private static final long serialVersionUID = 3927448545637573369L;

        @Override
        public void bindViewHolder(Context context, PlateViewHolder holder, @NonNull Plate plate) {
            holder.imageView.setImageResource(plate.getImgId());
            bindMessageText(context, holder.textView, plate);
            bindButtonsText(context, plate, holder);
        }

        /**
         * Subclasses override this to change the button texts. Cancel is shown and labelled from
         * the plate, and ok from the plate's ok text.
         */
        protected void bindButtonsText(Context context, Plate plate, PlateViewHolder holder) {
            // Cancel is forced visible, whatever a recycled holder showed before.
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setText(plate.getCancelBtnTextId(context));
            holder.okButton.setText(plate.getOkBtnTextId(context));
        }

        @Override
        protected void bindMessageText(Context context, TextView textView, @NonNull Plate plate) {
            // The current node's message id must be a format string taking the app label as its
            // single argument.
            String appName = context.getString(R.string.app_label_mail);
            textView.setText(context.getString(plate.getCurrentNode().getTextMsgId(), appName));
        }

        @Override
        public boolean isPersistable() {
            return false;
        }
    }

    /**
     * Same as RateApp except that the ok label comes from the current node rather than from
     * plate.getOkBtnTextId.
     */
    public static class SocialSharingDelegate extends RateApp {
        @Override
        protected void bindButtonsText(Context context, Plate plate, PlateViewHolder holder) {
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setText(plate.getCancelBtnTextId(context));
            holder.okButton.setText(plate.getCurrentNode().getBtnOkTextId());
        }
    }

    /**
     * Binds the image resource, the plate's message and both button texts. It leaves button
     * visibility alone, which holds because the only common-type delegates that touch visibility
     * set cancel to VISIBLE. Persistable.
     */
    public static class Threads extends PlateBindDelegate {

        private static final long serialVersionUID = -6913550078513350613L;

        @Override
        public void bindViewHolder(Context context, PlateViewHolder holder, @NonNull Plate plate) {
            // The image, message and buttons are set on every bind, overwriting whatever a
            // recycled holder showed.
            holder.imageView.setImageResource(plate.getImgId());
            bindMessageText(context, holder.textView, plate);
            holder.cancelButton.setText(plate.getCancelBtnTextId(context));
            holder.okButton.setText(plate.getOkBtnTextId(context));
        }

        @Override
        protected void bindMessageText(Context context, TextView textView, @NonNull Plate plate) {
            textView.setText(plate.getTextMsgId(context));
        }

        @Override
        public boolean isPersistable() {
            return true;
        }
    }

    /**
     * Same binding as Threads, and also persistable.
     */
    public static class Stub extends PlateBindDelegate {

        private static final long serialVersionUID = 7565977922510735082L;

        @Override
        public void bindViewHolder(Context context, PlateViewHolder holder, @NonNull Plate plate) {
            holder.imageView.setImageResource(plate.getImgId());
            bindMessageText(context, holder.textView, plate);
            holder.cancelButton.setText(plate.getCancelBtnTextId(context));
            holder.okButton.setText(plate.getOkBtnTextId(context));
        }

        @Override
        protected void bindMessageText(Context context, TextView textView, @NonNull Plate plate) {
            textView.setText(plate.getTextMsgId(context));
        }

        @Override
        public boolean isPersistable() {
            return true;
        }
    }

    /**
     * Same binding as Threads, but not persistable.
     */
    public static class ContactPermissions extends PlateBindDelegate {

        private static final long serialVersionUID = 6510766658500890943L;

        @Override
        public void bindViewHolder(Context context, PlateViewHolder holder, @NonNull Plate plate) {
            holder.imageView.setImageResource(plate.getImgId());
            bindMessageText(context, holder.textView, plate);
            holder.cancelButton.setText(plate.getCancelBtnTextId(context));
            holder.okButton.setText(plate.getOkBtnTextId(context));
        }

        @Override
        protected void bindMessageText(Context context, TextView textView, @NonNull Plate plate) {
            textView.setText(plate.getTextMsgId(context));
        }

        @Override
        public boolean isPersistable() {
            return false;
        }
    }

    /**
     * Same binding as Threads, and persistable.
     */
    public static class TryBeta extends PlateBindDelegate {

        private static final long serialVersionUID = -697373615021294137L;

        @Override
        public void bindViewHolder(Context context, PlateViewHolder holder, @NonNull Plate plate) {
            holder.imageView.setImageResource(plate.getImgId());
            bindMessageText(context, holder.textView, plate);
            holder.cancelButton.setText(plate.getCancelBtnTextId(context));
            holder.okButton.setText(plate.getOkBtnTextId(context));
        }

        @Override
        protected void bindMessageText(Context context, TextView textView, @NonNull Plate plate) {
            textView.setText(plate.getTextMsgId(context));
        }

        @Override
        public boolean isPersistable() {
            return true;
        }
    }

    /**
     * Builds the plate from server-supplied CustomPlateInfo: buttons, their colours, a remote
     * image, close visibility and styled text. It uses its own view type.
     */
    public static class Custom extends PlateBindDelegate {

        private static final long serialVersionUID = 539264257380316983L;

        @Override
        public void bindViewHolder(Context context, PlateViewHolder holder, @NonNull Plate plate) {
            // Both buttons are hidden first and only those present in the data are shown again, so
            // a reused holder never keeps a stale button.
            holder.okButton.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.GONE);
            // Index 1 is the positive (ok) button and index 0 the negative (cancel) one. With one
            // entry, only cancel is shown with that data; with none, neither button is shown.
            if (plate.getCustomPlateInfo().getButtons().size() > 1) {
                CustomPlateInfo.Button positiveButton = plate.getCustomPlateInfo().getButtons().get(1);
                bindButton(context, holder.okButton, positiveButton);
            }
            if (plate.getCustomPlateInfo().getButtons().size() > 0) {
                CustomPlateInfo.Button negativeButton = plate.getCustomPlateInfo().getButtons().get(0);
                bindButton(context, holder.cancelButton, negativeButton);
            }
            // Loads the image only when a URL is given and an active login exists, into that
            // login's cache, sized to the view's current width and height.
            if (!TextUtils.isEmpty(plate.getCustomPlateInfo().getImageUrl())) {
                String login = CommonDataManager.from(context).getActiveLogin();
                if (login != null) {
                    ImageLoaderRepository.from(context).getCache(login)
                            .loadRemote(plate.getCustomPlateInfo().getImageUrl(),
                                    new ImageViewTarget(holder.imageView),
                                    holder.imageView.getWidth(),
                                    holder.imageView.getHeight(),
                                    context);
                }
            }
            // Set in both branches so a reused holder shows exactly what this plate asks for.
            if (!plate.getCustomPlateInfo().isVisibleCloseButton()) {
                holder.closeButton.setVisibility(View.GONE);
            } else {
                holder.closeButton.setVisibility(View.VISIBLE);
            }
            bindMessageText(context, holder.textView, plate);
        }

        private void bindButton(Context context, Button buttonView, CustomPlateInfo.Button buttonData) {
            buttonView.setVisibility(View.VISIBLE);
            bindButtonText(buttonView, buttonData);
            // mutate() gives each button its own drawable state, so its colours tint no other user
            // of the resource.
            Drawable defaultBg = context.getResources().getDrawable(R.drawable.custom_plate_button_bg).mutate();
            // The fill is always applied, either the given colour or the default primary colour.
            // The stroke is added only when a stroke colour is given.
            applyFillColor(context, buttonData, defaultBg);
            applyStrokeColor(context, buttonData, defaultBg);
            buttonView.setBackgroundDrawable(defaultBg);
        }

        private void applyFillColor(Context context, CustomPlateInfo.Button buttonData, Drawable defaultBg) {
            if (!TextUtils.isEmpty(buttonData.getFillColor())) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // and that exception leaves this bind call.
                int fillColor = Color.parseColor(buttonData.getFillColor());
                applyFill(context, fillColor, defaultBg);
            } else {
                int color = context.getResources().getColor(R.color.btn_primary_normal);
                applyFill(context, color, defaultBg);
            }
        }

        private void applyStrokeColor(Context context, CustomPlateInfo.Button buttonData, Drawable defaultBg) {
            // With no stroke colour, the freshly loaded background keeps whatever stroke the
            // resource defines.
            if (!TextUtils.isEmpty(buttonData.getStrokeColor())) {
                int strokeColor = Color.parseColor(buttonData.getStrokeColor());
                applyStroke(context, strokeColor, defaultBg);
            }
        }

        private void bindButtonText(Button buttonView, CustomPlateInfo.Button buttonData) {
            // When no text colour is given, the button keeps its current text colour; the title is
            // always set.
            if (!TextUtils.isEmpty(buttonData.getTextColor())) {
                int textColor = Color.parseColor(buttonData.getTextColor());
                buttonView.setTextColor(textColor);
            }
            buttonView.setText(buttonData.getTitle());
        }

        private void applyFill(Context context, int fillColor, Drawable defaultBg) {
            // A GradientDrawable gets the fill colour and the primary corner radius. A
            // ShapeDrawable gets only its paint colour. Other drawable types are left unchanged.
            if (defaultBg instanceof GradientDrawable) {
                GradientDrawable drawable = (GradientDrawable) defaultBg;
                drawable.setColor(fillColor);
                drawable.setCornerRadius(context.getResources().getDimension(R.dimen.btn_primary_frame_corner_radius));
            } else if (defaultBg instanceof ShapeDrawable) {
                ShapeDrawable shapeDrawable = (ShapeDrawable) defaultBg;
                shapeDrawable.getPaint().setColor(fillColor);
            }
        }

        private void applyStroke(Context context, int strokeColor, Drawable defaultBg) {
            if (defaultBg instanceof GradientDrawable) {
                GradientDrawable drawable = (GradientDrawable) defaultBg;
                // Stroke width is the pixel size of the action_bar_divider_top_margin dimension.
                // Only a GradientDrawable can take a stroke here.
                int strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.action_bar_divider_top_margin);
                drawable.setStroke(strokeWidth, strokeColor);
            }
        }

        @Override
        protected void bindMessageText(Context context, TextView textView, @NonNull Plate plate) {
            CustomPlateInfo.TextInfo textInfo = plate.getCustomPlateInfo().getText();
            // A null text info leaves the text view exactly as it was.
            if (textInfo != null) {
                String formattedText = textInfo.getFormattedText();
                // Non-empty formatted text wins and is parsed as HTML; otherwise the plain text is
                // shown as is.
                if (!TextUtils.isEmpty(formattedText)) {
                    // API 24 and above need the flags overload; older releases only have the
                    // one-argument fromHtml.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        textView.setText(Html.fromHtml(formattedText, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        textView.setText(Html.fromHtml(formattedText));
                    }
                } else {
                    textView.setText(textInfo.getText());
                }
                if (!TextUtils.isEmpty(textInfo.getTextColor())) {
                    int textColor = Color.parseColor(textInfo.getTextColor());
                    textView.setTextColor(textColor);
                }
                // Only a positive size is applied, in the default sp unit of setTextSize(float).
                // Zero or less keeps the current size.
                if (textInfo.getSize() > 0) {
                    textView.setTextSize(textInfo.getSize());
                }
                // The alignment is passed to setGravity as gravity flags; a negative value means
                // none was set.
                if (textInfo.getAlignment() >= 0) {
                    textView.setGravity(textInfo.getAlignment());
                }
            }
        }

        @Override
        public boolean isPersistable() {
            return true;
        }

        /**
         * Its own view type: the buttons, colours and close button it sets are not restored by the
         * common delegates.
         */
        @Override
        public int getViewType() {
            // Must stay distinct from TYPE_COMMON and from the values 2, 3 and 5 used by the other
            // delegates here.
            return 4;
        }
    }

    public static class AddGoogle extends PlateBindDelegate {

        private static final long serialVersionUID = 4723480029693945257L;

        @Override
        public void bindViewHolder(Context context, PlateViewHolder holder, @NonNull Plate plate) {
            holder.imageView.setImageResource(plate.getImgId());
            bindMessageText(context, holder.textView, plate);
            holder.cancelButton.setText(plate.getCancelBtnTextId(context));
            holder.okButton.setText(plate.getOkBtnTextId(context));
        }

        @Override
        protected void bindMessageText(Context context, TextView textView, @NonNull Plate plate) {
            // Exactly one free Google account puts that account into the single-account text. Zero
            // or several accounts use the generic multiple-account text.
            Set<String> freeAccounts = PlateVisibilityChecker.getFreeGoogleAccounts(context);
            if (freeAccounts.size() == 1) {
                textView.setText(context.getString(R.string.add_google_plate_text_single, freeAccounts.iterator().next()));
            } else {
                textView.setText(context.getString(R.string.add_google_plate_text_multiple));
            }
        }

        @Override
        public boolean isPersistable() {
            return true;
        }
    }

    /**
     * Shows only the ok button, the message or summary, and the image. Persistable.
     */
    public static class SharingDelegate extends PlateBindDelegate {

        @Override
        public void bindViewHolder(Context context, PlateViewHolder holder, @NonNull Plate plate) {
            bindMessageText(context, holder.textView, plate);
            holder.cancelButton.setVisibility(View.GONE);
            holder.okButton.setText(plate.getOkBtnTextId(context));
            // Stores the plate type's enum name on the ok button under plate_type_tag_key, where
            // code holding the button view can read it back.
            holder.okButton.setTag(R.id.plate_type_tag_key, plate.getType().name());
            // The image resource is set first, then bindImage may load the plate's URL over it.
            holder.imageView.setImageResource(plate.getImgId());
            bindImage(context, holder, plate);
        }

        @Override
        protected void bindMessageText(Context context, TextView textView, @NonNull Plate plate) {
            String string = context.getString(plate.getCurrentNode().getTextMsgId());
            // The plate's summary is used when non-empty; otherwise the current node's message is
            // used.
            textView.setText(!TextUtils.isEmpty(plate.getSummary()) ? plate.getSummary() : string);
        }

        @Override
        public boolean isPersistable() {
            return true;
        }

        /**
         * Its own view type: the common delegates don't show the cancel button it hides.
         */
        @Override
        public int getViewType() {
            return 5;
        }
    }

    /**
     * Binds like Threads, then loads the plate's remote image over the resource when a URL is
     * present. Persistable.
     */
    public static class AddMailBox extends PlateBindDelegate {

        private static final long serialVersionUID = -2693945961967625527L;

        @Override
        public void bindViewHolder(Context context, PlateViewHolder holder, @NonNull Plate plate) {
            holder.imageView.setImageResource(plate.getImgId());
            bindMessageText(context, holder.textView, plate);
            holder.cancelButton.setText(plate.getCancelBtnTextId(context));
            holder.okButton.setText(plate.getOkBtnTextId(context));
            bindImage(context, holder, plate);

        }

        @Override
        protected void bindMessageText(Context context, TextView textView, @NonNull Plate plate) {
            textView.setText(plate.getTextMsgId(context));
        }

        @Override
        public boolean isPersistable() {
            return true;
        }
    }

    /**
     * Uses its own layout, view type 2 and holder. Both bind methods are empty, because the holder
     * wires the like view once at creation.
     */
    public static class FacebookLike extends PlateBindDelegate {

        private static final long serialVersionUID = 6024372913497719783L;

        @Override
        protected void bindMessageText(Context context, TextView textView, @NonNull Plate plate) {
        }

        @Override
        public void bindViewHolder(Context context, PlateViewHolder holder, @NonNull Plate plate) {
        }

        @Override
        public int getViewType() {
            return 2;
        }

        @Override
        public int getLayout() {
            return R.layout.plate_fb_like;
        }

        @Override
        public PlateViewHolder createViewHolder(ViewGroup parent, final PlateActionListener callbacks) {
            // The callbacks are passed where LikeCallbacks is expected, so PlateActionListener
            // must be assignable to LikeCallbacks; only the close listener is wired.
            return new FacebookLikeViewHolder(inflatePlateView(parent), callbacks, new CloseClickListener(callbacks));
        }

        @Override
        public boolean isPersistable() {
            return true;
        }
    }

    /**
     * Has no ok or cancel listeners. It registers itself with the like view and reports each like
     * to the callbacks as onLiked(true).
     */
    public static class FacebookLikeViewHolder extends PlateViewHolder implements FacebookLikeView.OnLikeListener {

        private FacebookLikeView likeView;
        private LikeCallbacks likeCallbacks;

        public FacebookLikeViewHolder(View view, LikeCallbacks likeCallbacks, View.OnClickListener closeListener) {
            super(view, null, null, closeListener);
            likeView = (FacebookLikeView) view.findViewById(R.id.fb_like_view);
            likeView.setListener(this);
            this.likeCallbacks = likeCallbacks;
        }

        @Override
        public void onLiked() {
            likeCallbacks.onLiked(true);
        }
    }

    /**
     * Uses the Google+ layout and view type 3. Each bind re-initializes the +1 button of a
     * GooglePlusViewHolder and ignores any other holder type.
     */
    public static class GooglePlus extends PlateBindDelegate {

        private static final long serialVersionUID = -2305097453300157122L;

        @Override
        public PlateViewHolder createViewHolder(ViewGroup parent, final PlateActionListener callbacks) {
            // The callbacks also serve as the +1 button's listener through initialize, in addition
            // to the close listener.
            return new GooglePlusViewHolder(inflatePlateView(parent), callbacks, new CloseClickListener(callbacks));
        }

        @Override
        public void bindViewHolder(Context context, PlateViewHolder holder, @NonNull Plate plate) {
            log.d("GooglePlusDelegate on bind");
            if (holder instanceof GooglePlusViewHolder) {
                ((GooglePlusViewHolder) holder).initialize();
            }
        }

        @Override
        protected void bindMessageText(Context context, TextView textView, @NonNull Plate plate) {
        }

        @Override
        public int getViewType() {
            return 3;
        }

        @Override
        public int getLayout() {
            return R.layout.google_plus_plate;
        }

        @Override
        public boolean isPersistable() {
            return true;
        }
    }

    public static class GooglePlusViewHolder extends PlateViewHolder {
        /**
         * Initialized in the constructor and again on every bind, always with the same store URL
         * and callbacks.
         */
        final PlusOneButton plusOneButton;
        final PlateActionListener callbacks;

        public GooglePlusViewHolder(View view, PlateActionListener callbacks, View.OnClickListener closeListener) {
            super(view, null, null, closeListener);
            plusOneButton = (PlusOneButton) view.findViewById(R.id.plus_one_button);
            this.callbacks = callbacks;
            initialize();
        }

        private String getPlayStoreUrl() {
            return "https://play.google.com/store/apps/details?id=com.my.mail";
        }

        public void initialize() {
            plusOneButton.initialize(getPlayStoreUrl(), callbacks);
        }
    }

}

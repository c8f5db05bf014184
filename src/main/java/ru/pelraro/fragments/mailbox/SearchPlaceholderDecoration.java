/*
 * RecyclerView decoration that paints views never added to the list. It draws a search status
 * header above item 0. It also draws either a centered placeholder, while loading or when a search
 * shows no items, or an IMAP activation view with a spinning progress instead. Each view is
 * inflated once, measured against the list and drawn onto the canvas in onDraw, while
 * getItemOffsets reserves the header's height above item 0. showState and onLoadingFinished drive
 * a header fade-in then fade-out through animator callbacks on this object, whose frames go to an
 * AnimationUpdateListener, and state is published as RecyclerView tags.
 */
package ru.pelraro.fragments.mailbox;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

public class SearchPlaceholderDecoration extends RecyclerView.ItemDecoration
        implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    private int iconRes;
    private int messageRes;
    private View headerView;
    private boolean searchActive;
    /**
     * -1 means never set and 0 means loading, which shows the placeholder; other values only
     * trigger a redraw when they differ.
     */
    private long stateTimestamp = -1;
    /**
     * Each fade animator is non-null while it runs, and the header keeps being drawn while either
     * exists.
     */
    private ValueAnimator headerFadeIn;
    private ValueAnimator headerFadeOut;
    private ValueAnimator progressAnimator;
    /**
     * Set by showState when a search starts; the next header build consumes it and starts the
     * fade-in.
     */
    private boolean pendingHeaderReset;
    /**
     * True once a fade-in ends while search is still active, meaning onLoadingFinished must start
     * the fade-out itself.
     */
    private boolean headerHidden;
    private int verticalOffset = 0;
    /**
     * Captured in onDraw so state changes can invalidate the list; before the first draw they
     * cannot.
     */
    private View recyclerView;
    private boolean measuring = false;
    private AnimationUpdateListener listener;
    private View emptyView;
    private int emptyIconRes;
    private int emptyMessageRes;
    private int errorIconRes;
    private int errorMessageRes;
    private View imapActivationView;
    private boolean imapActivationShown = false;

    private SearchPlaceholderDecoration(int emptyIconRes, int emptyMessageRes, int errorIconRes, int errorMessageRes) {
        this.emptyIconRes = emptyIconRes;
        this.emptyMessageRes = emptyMessageRes;
        this.errorIconRes = errorIconRes;
        this.errorMessageRes = errorMessageRes;
    }

    /**
     * Search variant starts in the loading state, timestamp 0, so the placeholder shows before any
     * result arrives.
     */
    public static SearchPlaceholderDecoration forSearchEmpty() {
        SearchPlaceholderDecoration decoration = new SearchPlaceholderDecoration(R.drawable.error_search,
                R.string.mapp_search_list_nothing_found, R.drawable.search_connection_error, R.string.offline_search_result);
        decoration.setTimestamp(0);
        return decoration;
    }

    public static SearchPlaceholderDecoration forNoMails() {
        return forMessage(R.string.mapp_mails_list_no_mails_message);
    }

    public static SearchPlaceholderDecoration forNoThreads() {
        return forMessage(R.string.thread_no_mails_message);
    }

    public static SearchPlaceholderDecoration forNoThreadsInFolder() {
        return forMessage(R.string.no_threads_in_this_folder);
    }

    /**
     * Non-search variant with the folder icon, the given text and the virtual-folder offline error
     * for the header.
     */
    public static SearchPlaceholderDecoration forMessage(int message) {
        return new SearchPlaceholderDecoration(R.drawable.empty_folder, message,
                R.drawable.virtual_connection_error, R.string.offline_virtual_result);
    }

    public static SearchPlaceholderDecoration forVirtualNoMails() {
        return forMessageResource(R.string.mapp_mails_list_no_mails_message);
    }

    public static SearchPlaceholderDecoration forMessageResource(int messageRes) {
        return SearchPlaceholderDecoration.forMessage(messageRes);
    }

    public void setListOffset(int verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // While this flag is set, onAnimationUpdate does not call the listener; building the
        // header here can start a fade-in.
        measuring = true;
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
        int position = viewHolder.getPosition();
        if (shouldDrawHeader() && position == 0) {
            View header = getOrCreateHeader(parent);
            // Only item 0 is offset, by the header's measured height, leaving room to draw the
            // header above it.
            outRect.top = header.getHeight();
        }
        measuring = false;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Space used for centering is the list height plus the offset, plus the header height when
        // drawn. Example: height 1000, offset 0, header 200 and a 300-high placeholder give a top
        // of (1200 - 300) / 2 = 450.
        int availableSpace = parent.getHeight() + verticalOffset;
        if (shouldDrawHeader()) {
            View header = getOrCreateHeader(parent);
            availableSpace += header.getHeight();
            drawOverlay(c, parent, header);
        }
        recyclerView = parent;
        // The placeholder shows while loading or when an active search has no items, but the IMAP
        // view takes priority over it.
        boolean showPlaceholder = isLoadingState() || isEmptyList(parent);
        if (isImapActivationShown()) {
            View imapView = getOrCreateImapView(parent);
            drawViewAt(c, imapView, centerOffset(availableSpace, imapView));
        } else if (showPlaceholder) {
            View emptyView = getOrCreateEmptyView(parent);
            drawViewAt(c, emptyView, centerOffset(availableSpace, emptyView));
        }
        // Tags are written on every draw, even when nothing is drawn, so readers of the tags see
        // the latest state.
        tagRecycler(parent, showPlaceholder);
    }

    private int centerOffset(int availableSpace, View view) {
        return (availableSpace - view.getHeight()) / 2;
    }

    private boolean isLoadingState() {
        return stateTimestamp == 0;
    }

    private boolean isEmptyList(RecyclerView parent) {
        return searchActive && parent.getLayoutManager().getItemCount() == 0;
    }

    private boolean isImapActivationShown() {
        return imapActivationShown;
    }

    private void tagRecycler(RecyclerView recyclerView, boolean showPlaceholder) {
        recyclerView.setTag(R.id.mails_recycler_tag_key, showPlaceholder);
        recyclerView.setTag(R.id.no_connection_header_shown, searchActive && iconRes == R.drawable.search_no_connection);
        recyclerView.setTag(R.id.messages_loading_error, searchActive);
        recyclerView.setTag(R.id.messages_loading_error, searchActive);
        recyclerView.setTag(R.id.imap_activation_tag_key, imapActivationShown);
    }

    public boolean shouldDrawHeader() {
        // Stays true after a search ends until both fade animators have cleared themselves or were
        // cancelled.
        return searchActive || headerFadeIn != null || headerFadeOut != null;
    }

    /**
     * The header sits right above item 0 when item 0 is the first child and is skipped when item 0
     * is scrolled off; with no children it is drawn at the list offset.
     */
    private void drawOverlay(Canvas c, RecyclerView parent, View overlay) {
        final int childCount = parent.getChildCount();
        if (childCount > 0) {
            final View child = parent.getChildAt(0);
            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(child);
            int position = viewHolder.getPosition();
            if (position == 0) {
                drawViewAt(c, overlay, child.getTop() - overlay.getHeight());
            }
        } else {
            drawViewAt(c, overlay, verticalOffset);
        }
    }

    private void drawViewAt(Canvas c, View child, int offset) {
        // Save and restore keep the translation from affecting later drawing on this canvas.
        c.save();
        c.translate(0, offset);
        child.draw(c);
        c.restore();
    }

    private View getOrCreateHeader(RecyclerView parent) {
        if (headerView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            headerView = inflater.inflate(R.layout.search_mails_header, parent, false);
        }
        // The queued fade-in starts only when the header is built for drawing or offsets, not in
        // showState.
        if (pendingHeaderReset) {
            pendingHeaderReset = false;
            startFadeIn();
        }
        // Icon and text are reapplied and the view re-measured on every call, so state changes
        // show on the next draw.
        ImageView image = (ImageView) headerView.findViewById(R.id.image);
        image.setImageResource(iconRes);
        TextView message = (TextView) headerView.findViewById(R.id.message);
        message.setText(buildMessage(parent.getContext()));

        // Exact list width and unbounded height, laid out at the origin; drawViewAt supplies the
        // real position.
        headerView.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED));
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
        return headerView;
    }

    private void startFadeIn() {
        View view = headerView.findViewById(R.id.header_view);
        // Alpha animates on a software layer from fully transparent to opaque over 500 ms after a
        // 350 ms delay.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
        view.setAlpha(0.0f);
        headerFadeIn = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1);
        headerFadeIn.setDuration(500);
        headerFadeIn.setStartDelay(350);
        headerFadeIn.addUpdateListener(this);
        headerFadeIn.addListener(this);
        headerFadeIn.start();
    }

    private void startFadeOut() {
        // Cleared so onLoadingFinished cannot start a second fade-out; this one runs 500 ms after
        // a 500 ms delay.
        headerHidden = false;
        View view = headerView.findViewById(R.id.header_view);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
        headerFadeOut = ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0);
        headerFadeOut.setDuration(500);
        headerFadeOut.setStartDelay(500);
        headerFadeOut.addUpdateListener(this);
        headerFadeOut.addListener(this);
        headerFadeOut.start();
    }

    private View getOrCreateEmptyView(RecyclerView parent) {
        if (emptyView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            emptyView = inflater.inflate(R.layout.search_mails_empty_view, parent, false);
        }
        // Always the empty-state icon and text chosen at construction, never the header's
        // search-state ones.
        ImageView imageView = (ImageView) emptyView.findViewById(R.id.image);
        imageView.setImageResource(emptyIconRes);
        TextView textView = (TextView) emptyView.findViewById(R.id.text);
        textView.setText(emptyMessageRes);

        measureAndLayout(emptyView, parent);
        return emptyView;
    }

    private View getOrCreateImapView(RecyclerView parent) {
        if (imapActivationView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            imapActivationView = inflater.inflate(R.layout.imap_activation_view, parent, false);
            // Measured only when first inflated, unlike the header and placeholder.
            measureAndLayout(imapActivationView, parent);
        }
        startProgressAnimation();
        return imapActivationView;
    }

    private void startProgressAnimation() {
        // Started once per animator: a reversed full turn, 360 to 0 degrees, every 1200 ms,
        // repeating until cancelAnimations nulls it; the next draw then starts a new one.
        if (progressAnimator == null) {
            View progressView = imapActivationView.findViewById(R.id.progress);
            progressAnimator = ObjectAnimator.ofFloat(progressView, View.ROTATION, 360, 0);
            progressAnimator.setDuration(1200);
            progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            progressAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            progressAnimator.addUpdateListener(this);
            progressAnimator.start();
        }
    }

    private void measureAndLayout(View view, ViewGroup parent) {
        view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private Spannable buildMessage(Context context) {
        String message = context.getString(messageRes);
        String errorMessage = context.getString(errorMessageRes);
        // Only the first message is colored. Example: a 9-character message gets a span over 0 to
        // 9, leaving the space and the error text in the default color.
        Spannable spannable = new SpannableString(message + " " + errorMessage);
        spannable.setSpan(new ForegroundColorSpan(context.getResources().
                getColor(R.color.text_primary_inverse_normal)), 0, message.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public void setTimestamp(long timestamp) {
        applyTimestamp(timestamp);
    }

    public void updateTimestampIfSet(long timestamp) {
        // Ignored while the timestamp is -1, the never-set value.
        if (stateTimestamp != -1) {
            applyTimestamp(timestamp);
        }
    }

    private void applyTimestamp(long timestamp) {
        // Redraws only on an actual change, so repeating the same value does not redraw.
        if (stateTimestamp != timestamp) {
            stateTimestamp = timestamp;
            invalidateRecycler();
        }
    }

    public void onLoadingFinished() {
        searchActive = false;
        // If the fade-in is still running, its end callback starts the fade-out instead; if it
        // already ended during the search, the fade-out starts here.
        if (headerFadeIn == null && headerHidden) {
            startFadeOut();
        }
    }

    public void showSearching() {
        showState(R.drawable.search_result_loading, R.string.offline_search_searching);
    }

    public void showOfflineSearch() {
        showState(R.drawable.search_no_connection, R.string.offline_search_no_connection);
    }

    public void showConnectionError() {
        showState(errorIconRes, R.string.offline_search_connection_error);
        // Setting timestamp 0 is the loading state, so the placeholder is drawn as well.
        resetTimestamp();
    }

    public void setImapActivation(boolean isInActivation) {
        imapActivationShown = isInActivation;
        invalidateRecycler();
    }

    private void resetTimestamp() {
        stateTimestamp = 0;
        invalidateRecycler();
    }

    private void invalidateRecycler() {
        if (recyclerView != null) {
            recyclerView.invalidate();
        }
    }

    private void showState(int newIconRes, int newMessageRes) {
        // Only a change from inactive cancels running animations and queues a new fade-in;
        // switching states while active only swaps icon and text. Nothing is invalidated here.
        if (!searchActive) {
            cancelAnimations();
            pendingHeaderReset = true;
        }
        searchActive = true;
        iconRes = newIconRes;
        messageRes = newMessageRes;
    }

    /**
     * Nulling each animator matters because shouldDrawHeader and startProgressAnimation test them
     * for null.
     */
    private void cancelAnimations() {
        if (headerFadeIn != null) {
            headerFadeIn.cancel();
            headerFadeIn = null;
        }
        if (headerFadeOut != null) {
            headerFadeOut.cancel();
            headerFadeOut = null;
        }
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }

    public void setListener(AnimationUpdateListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated views are never added to the list, so each frame is passed to the listener,
        // except while measuring.
        if (listener != null && !measuring) {
            listener.onAnimationUpdate();
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Do nothing
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // At the end of a fade-in the header stays shown if search is still active, otherwise it
        // fades out at once; the end of a fade-out clears its animator so the header stops being
        // drawn.
        if (animation == headerFadeIn) {
            headerFadeIn = null;
            if (searchActive) {
                headerHidden = true;
            } else {
                startFadeOut();
            }
        } else if (animation == headerFadeOut) {
            headerFadeOut = null;
        }
        if (listener != null) {
            listener.onAnimationUpdate();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Do nothing
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // Do nothing
    }

    /**
     * Stops all animators and drops the listener so no further callbacks reach it.
     */
    public void release() {
        clearListener();
        cancelAnimations();
    }

    public interface AnimationUpdateListener {

        void onAnimationUpdate();

    }
}

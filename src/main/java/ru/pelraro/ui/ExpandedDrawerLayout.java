/*
 * Drawer layout that decides touch interception by combining its parent's decision, the drawer's
 * visibility and a gesture check, while leaving touches in the accounts list area to the children.
 * Each onInterceptTouchEvent call feeds a GestureDetector. Its scroll listener uses a
 * SwipeAngleTracker to accept only shallow-angle moves near the gesture start, sets the drawer
 * lock mode from the drawer state and the move direction, and reports whether the gesture counts.
 * A drawer listener keeps dragState current so the scroll listener can tell when the drawer is
 * settling.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.my.mail.R;

import ru.pelraro.AbstractRepository;
import ru.pelraro.fragments.utils.MotionEventUtils;
import ru.pelraro.fragments.view.ScrollChecker;
import ru.pelraro.fragments.view.drawer.DrawerLayout;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "ExpandedDrawerLayout")
public class ExpandedDrawerLayout extends DrawerLayout {

    private static final Log logger = Log.getLog(ExpandedDrawerLayout.class);
    private final GestureDetector gestureDetector;
    /**
     * Filled once non-empty: the accounts list's visible rectangle, widened horizontally to span
     * the drawer from 0 to getDrawerWidth. The RectF copy is what the hit test uses.
     */
    private final Rect contentRect = new Rect();
    private final RectF contentRectF = new RectF();
    @Nullable
    private View accountsView;
    @Nullable
    private DrawerState dragState = DrawerState.IDLE;

    public ExpandedDrawerLayout(Context context) {
        this(context, null);
    }

    public ExpandedDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandedDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new ScrollGestureListener());
        // Long press is off because GestureDetector stops reporting scrolls once it has entered a
        // long press; this way a held finger still reaches onScroll when it moves.
        gestureDetector.setIsLongpressEnabled(false);
        addDrawerListener(new DrawerStateListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean shouldBeIntercepted = true;
        View accountsView = getAccountsView();
        // Computed lazily because the accounts view has no screen position before layout. While
        // the rectangle stays empty, for example because the view is missing or not laid out yet,
        // each call tries again.
        if (contentRect.isEmpty() && accountsView != null) {
            accountsView.getGlobalVisibleRect(contentRect);
            // adjust coordinates : we need to check entire drawer view
            contentRect.left = 0;
            contentRect.right = getDrawerWidth(getContext());
            contentRectF.set(contentRect);
        }

        final float xScreen = MotionEventUtils.getX(ev, ev.getActionIndex());
        final float yScreen = MotionEventUtils.getY(ev, ev.getActionIndex());

        // The detector sees every event before anything else, so its scroll tracking stays
        // continuous. super.onInterceptTouchEvent also runs each time because it is first in the
        // && chain.
        final boolean eventConsumedByGestureDetector = gestureDetector.onTouchEvent(ev);
        final boolean touchNotExpected = super.onInterceptTouchEvent(ev) && shouldIntercept(ev, eventConsumedByGestureDetector);
        // Intercept only when the parent would, the drawer is visible or open or the detector
        // consumed the event, and the point lies outside the drawer-wide accounts band. A touch
        // inside the band always goes to the children.
        if (contentRectF.contains(xScreen, yScreen) || !touchNotExpected) {
            shouldBeIntercepted = false;
        }

        return shouldBeIntercepted;
    }

    private boolean shouldIntercept(MotionEvent ev, boolean eventConsumedByGestureDetector) {
        return isDrawerVisible(Gravity.LEFT) || isDrawerOpen(Gravity.LEFT) || eventConsumedByGestureDetector;
    }

    /**
     * Looks up the accounts list and caches it. A null result is not cached, so the lookup repeats
     * until the view exists.
     */
    public View getAccountsView() {
        final View view;
        if (accountsView == null) {
            accountsView = findViewById(R.id.accounts_recycler);
            view = accountsView;
        } else {
            view = accountsView;
        }
        return view;
    }

    /**
     * The default display's width is scaled by a fixed factor and capped by the
     * nav_drawer_max_width dimension. For a 1080 px display, 1080 × 0.7777778 truncates to 840,
     * and a 960 px cap leaves 840.
     */
    public static int getDrawerWidth(Context context) {
        int windowWidth = (int) (((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getWidth() * 0.7777778F);
        int maxWidth = getMaxDrawerWidth(context);

        return Math.min(windowWidth, maxWidth);
    }

    private static int getMaxDrawerWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.nav_drawer_max_width);
    }

    /**
     * Maps the integer states from onDrawerStateChanged to named values.
     */
    private enum DrawerState {

        IDLE(0),
        SETTLING(2),
        DRAGGING(1);
        private final int mValue;

        DrawerState(int value) {
            mValue = value;
        }

        /**
         * Linear scan over the three constants. Any other integer throws IllegalArgumentException,
         * which propagates out of onDrawerStateChanged.
         */
        public static DrawerState get(int state) {
            for (DrawerState drawerState : values()) {
                if (drawerState.mValue == state) {
                    return drawerState;
                }
            }
            throw new IllegalArgumentException("value not found :" + state);
        }
    }

    /**
     * Follows one gesture from its start point and accepts moves whose direction lies within
     * maxAngle of horizontal, but only until the finger first travels farther than the catch
     * distance.
     */
    private static class SwipeAngleTracker {
        private final double thresholdSquared;
        private final double maxAngle;
        private double startX;
        private double startY;
        /**
         * Set once the finger passes the catch distance. After that, accepts returns false until
         * recordStart sees a new start point.
         */
        private boolean moved;

        public SwipeAngleTracker(double catchDistance, double maxAngle) {
            // Squared once so isBeyondDistance can compare squared distances without a square
            // root.
            this.thresholdSquared = Math.pow(catchDistance, 2);
            this.maxAngle = maxAngle;
        }

        public void recordStart(MotionEvent ev) {
            final float x = MotionEventUtils.getX(ev, ev.getActionIndex());
            final float y = MotionEventUtils.getY(ev, ev.getActionIndex());
            // onScroll passes the same first event for every move of a gesture, so only a
            // different start point resets tracking.
            if (startX != x || startY != y) {
                startX = x;
                startY = y;
                moved = false;
            }
        }

        /**
         * The call that crosses the distance still returns the angle test. From start (100,100),
         * point (130,110) gives atan2(10,30) ≈ 0.32 rad and is accepted if maxAngle is larger. Its
         * distance, √1000 ≈ 31.6 px, exceeds a 24 px catch distance, so later calls return false.
         */
        public boolean accepts(double x, double y) {
            boolean result = false;
            if (!moved) {
                result = isWithinAngle(x, y);
                if (isBeyondDistance(x, y)) {
                    moved = true;
                }
            }
            return result;
        }

        private boolean isWithinAngle(double x, double y) {
            // Absolute deltas fold every quadrant onto one, so leftward and rightward moves are
            // judged alike.
            return Math.atan2(Math.abs(y - startY), Math.abs(x - startX)) < maxAngle;
        }

        private boolean isBeyondDistance(double x, double y) {
            return Math.pow(x - startX, 2) + Math.pow(y - startY, 2) > thresholdSquared;
        }

    }

    /**
     * Decides for each scroll step whether the detector consumes the event, which
     * onInterceptTouchEvent uses as one trigger for interception.
     */
    private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        private final ScrollChecker scrollHelper = new ScrollChecker();
        private final SwipeAngleTracker angleTracker;

        public ScrollGestureListener() {
            // Built inside the layout's constructor after super has run, so getContext and
            // getResources are already usable.
            angleTracker = new SwipeAngleTracker(getCatchDistance(), getScrollAngle());
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            angleTracker.recordStart(e1);
            // GestureDetector reports distanceX as previous minus current x, so a negative value
            // means the finger moved toward larger x.
            final boolean reverse = distanceX < 0;
            final float xScreen = MotionEventUtils.getX(e2, e2.getActionIndex());
            final float yScreen = MotionEventUtils.getY(e2, e2.getActionIndex());
            boolean beConsumed = false;
            if (angleTracker.accepts(xScreen, yScreen)) {
                final int drawerLockMode;
                // Lock mode is 0 unless the drawer is settling. While settling it is 2 for a move
                // toward larger x and 1 otherwise.
                if (dragState != DrawerState.SETTLING) {
                    drawerLockMode = 0;
                } else {
                    drawerLockMode = reverse ? 2 : 1;
                }

                setDrawerLockMode(drawerLockMode);

                // Passes -distanceX so the delta has the sign of the finger's movement; the
                // coordinates are truncated to int.
                final boolean scrollFrozen = scrollHelper.canScroll(ExpandedDrawerLayout.this, false, (int) -distanceX, (int) xScreen, (int) yScreen);
                // Consumed only for a move toward larger x for which the ScrollChecker returns
                // false.
                beConsumed = !scrollFrozen && reverse;
            }

            return beConsumed;

        }

        private double getScrollAngle() {
            // Math.toRadians treats the configured angle as degrees, giving radians to compare
            // with Math.atan2 in SwipeAngleTracker.
            return Math.toRadians(Locator.from(getContext().getApplicationContext())
                    .locate(AbstractRepository.class)
                    .getConfiguration().getDrawerScrollAngle());

        }

        private double getCatchDistance() {
            return ExpandedDrawerLayout.this.getResources().getDimensionPixelSize(R.dimen.drawer_catch_distance);
        }
    }

    private class DrawerStateListener implements DrawerLayout.DrawerListener {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            // Only state changes matter; the stored value drives onScroll's lock-mode choice.
            dragState = DrawerState.get(newState);
            logger.d("onDrawerStateChanged: new State : " + dragState);
        }
    }
}

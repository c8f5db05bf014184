/*
 * Toolbar whose inflated container shows either a title text or a single action button, with extra
 * actions in its overflow menu, all routed to one ToolBarListener through UiRole. Callers clear
 * and refill it through startBuilder's ToolBarBuilder. show and hide go through a
 * VisibilityStateMachine. The machine queues a request made while a slide runs and replays it when
 * the VisibilityAnimator reports the end. The animator slides the view by its own height in the
 * HideDirection, and onLayout re-applies the settled position and re-hooks the overflow click.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import com.my.mail.R;

import java.util.HashSet;
import java.util.Set;

public class MetaThreadToolBar extends Toolbar {

    @Nullable
    private ToolBarListener listener;
    /**
     * Default when built from code; applyAttributes handles the attribute case.
     */
    private HideDirection hideDirection = HideDirection.DOWN;

    private final VisibilityAnimator animator = new VisibilityAnimator();
    /**
     * Declared after animator because field initializers run in order, and the state machine
     * registers itself with the animator in its constructor.
     */
    private final VisibilityStateMachine visibilityState = new VisibilityStateMachine(animator);

    private TextView unreadText;
    private TextView mainButton;

    /**
     * Installed by hookOverflowClick. Setting it replaces the view's previous click listener, so
     * it opens the overflow menu itself before notifying the listener.
     */
    private OnClickListener overflowClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showOverflowMenu();
            if (listener != null) {
                listener.onOverflowClick();
            }
        }
    };

    /**
     * Each constant forwards to exactly one ToolBarListener method, so a button or menu item only
     * needs to store its role.
     */
    public enum UiRole {
        MARK_ALL_READ {
            @Override
            void execute(@NonNull ToolBarListener listener) {
                listener.markAllRead();
            }
        },
        ENTER_EDIT_MODE {
            @Override
            void execute(@NonNull ToolBarListener listener) {
                listener.enterEditMode();
            }
        },
        SELECT_ALL {
            @Override
            void execute(@NonNull ToolBarListener listener) {
                listener.selectAll();
            }
        },
        DELETE_ALL {
            @Override
            void execute(@NonNull ToolBarListener listener) {
                listener.deleteAll();
            }
        };

        abstract void execute(@NonNull ToolBarListener listener);
    }

    public interface ToolBarListener {
        void markAllRead();

        void enterEditMode();

        void selectAll();

        void deleteAll();

        void onOverflowClick();

        void onToolBarShown();
    }

    private interface VisibilityCallbacks {
        void onShown();

        void onHidden();
    }

    /**
     * Inner class writing directly into the toolbar's views and menu. setTitle and setActionButton
     * each show one of the two views and hide the other, so whichever is called last decides what
     * is visible.
     */
    public class ToolBarBuilder {
        public ToolBarBuilder setTitle(@NonNull String title) {
            unreadText.setText(title);
            unreadText.setVisibility(VISIBLE);
            mainButton.setVisibility(GONE);
            return this;
        }

        public ToolBarBuilder setActionButton(@NonNull String title, final UiRole role) {
            unreadText.setVisibility(GONE);
            mainButton.setVisibility(VISIBLE);
            mainButton.setText(title);
            mainButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after building is still used;
                    // with none set, the click does nothing.
                    if (listener != null) {
                        role.execute(listener);
                    }
                }
            });
            return this;
        }

        public ToolBarBuilder addMenuAction(@NonNull String title, final UiRole role) {
            // Each call appends an item. Returning true marks the click as handled, so it is not
            // dispatched further.
            getMenu().add(title).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (listener != null) {
                        role.execute(listener);
                    }
                    return true;
                }
            });
            return this;
        }
    }

    /**
     * Without attributes, hideDirection stays DOWN.
     */
    public MetaThreadToolBar(Context context) {
        super(context);
        initialize();
    }

    public MetaThreadToolBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs, 0);
        initialize();
    }

    public MetaThreadToolBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs, defStyleAttr);
        initialize();
    }

    private void applyAttributes(@Nullable AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs,
                    ru.pelraro.mailapp.R.styleable.MetaThreadToolBar, defStyleAttr, 0);
            // Reads index 0 of the styleable. When attrs exist but the attribute is absent, the
            // fallback 0 selects UP rather than the field's DOWN default. A value outside the enum
            // range throws in fromOrdinal.
            this.hideDirection = HideDirection.fromOrdinal(typedArray.getInt(0, 0));
            typedArray.recycle();
        }
    }

    private void initialize() {
        setNavigationIcon(null);
        inflateContainer();
        bindAnimatorCallbacks();
    }

    private void bindAnimatorCallbacks() {
        // One of two animator listeners alongside the state machine. They sit in a HashSet, so
        // their call order is not fixed.
        animator.addListener(new VisibilityCallbacks() {
            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onToolBarShown();
                }
            }

            @Override
            public void onHidden() {
            }
        });
    }

    private void inflateContainer() {
        // Inflated without a parent, so the layout params are set by hand: wrap-content width and
        // full toolbar height.
        ViewGroup container = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.meta_thread_toolbar_main_container, null);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        unreadText = (TextView) container.findViewById(R.id.unread_text);
        mainButton = (TextView) container.findViewById(R.id.main_button);
        addView(container);
    }

    public void setListener(@Nullable ToolBarListener listener) {
        this.listener = listener;
    }

    public void hide() {
        visibilityState.animateHide();
    }

    public void show() {
        visibilityState.animateShow();
    }

    public ToolBarBuilder startBuilder() {
        // Clearing first keeps repeated builds from stacking menu items; the title and button are
        // not reset here.
        getMenu().clear();
        return new ToolBarBuilder();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Skipped in the layout editor preview.
        if (!isInEditMode()) {
            // The hide offset is the view height, known only after layout, so settled states are
            // re-applied on each layout, while a running SHOWING or HIDING slide is left alone.
            // The state starts HIDDEN, so the first layout places the toolbar at its hidden
            // offset, invisible.
            VisibilityStateMachine.ToolBarState currentState = visibilityState.getState();
            if (currentState == VisibilityStateMachine.ToolBarState.HIDDEN) {
                animator.hideImmediately();
            } else if (currentState == VisibilityStateMachine.ToolBarState.SHOWN) {
                animator.showImmediately();
            }
            // Re-run after every layout because the menu views may have been rebuilt.
            hookOverflowClick();
        }
    }

    private void hookOverflowClick() {
        for (int i = 0; i < getChildCount(); i++) {
            // Only the first ActionMenuView is examined, and only its first child gets the
            // overflow listener.
            if (getChildAt(i) instanceof ActionMenuView) {
                ActionMenuView actionMenuView = (ActionMenuView) getChildAt(i);
                if (actionMenuView.getChildCount() > 0) {
                    actionMenuView.getChildAt(0).setOnClickListener(overflowClickListener);
                }
                break;
            }
        }
    }

    /**
     * Hide offset for a 56 px tall toolbar: UP gives -56, DOWN gives 56.
     */
    public enum HideDirection {
        UP {
            @Override
            float getHideDy(@NonNull View view) {
                return -view.getHeight();
            }
        },
        DOWN {
            @Override
            float getHideDy(@NonNull View view) {
                return view.getHeight();
            }
        };

        abstract float getHideDy(@NonNull View view);

        static HideDirection fromOrdinal(int value) {
            // Ordinal lookup: 0 is UP and 1 is DOWN; any other value throws
            // ArrayIndexOutOfBoundsException.
            return HideDirection.values()[value];
        }
    }

    /**
     * Drives translationY and visibility through the view's ViewPropertyAnimator and reports
     * finished slides to its listeners.
     */
    private class VisibilityAnimator {
        @Nullable
        private ViewPropertyAnimator animator;
        private final Set<VisibilityCallbacks> listeners = new HashSet<>();

        private final Runnable showEndAction = new Runnable() {
            @Override
            public void run() {
                notifyShown();
            }
        };

        private final Runnable hideEndAction = new Runnable() {
            @Override
            public void run() {
                // Visibility is set before the listeners run, so they already see the view as
                // INVISIBLE.
                setVisibility(INVISIBLE);
                notifyHidden();
            }
        };

        void addListener(@NonNull VisibilityCallbacks listener) {
            listeners.add(listener);
        }

        void showAnimated() {
            // Starts from the hidden offset, so the 250 ms slide always covers the full height
            // whatever the current position.
            hideImmediately();
            setVisibility(VISIBLE);

            this.animator = animate()
                    .translationY(0)
                    .withEndAction(showEndAction)
                    .setDuration(250);
            this.animator.start();
        }

        void showImmediately() {
            cancelAnimation();
            setVisibility(VISIBLE);
            setTranslationY(0);
        }

        void hideAnimated() {
            // Snaps to translation 0 first because translationYBy is relative; a partly moved view
            // would otherwise end at the wrong offset.
            showImmediately();
            setVisibility(VISIBLE);
            this.animator = animate()
                    .translationYBy(hideDirection.getHideDy(MetaThreadToolBar.this))
                    .withEndAction(hideEndAction)
                    .setDuration(250);
            this.animator.start();
        }

        void hideImmediately() {
            cancelAnimation();
            setVisibility(INVISIBLE);
            float toolbarHiddenTranslation = hideDirection.getHideDy(MetaThreadToolBar.this);
            setTranslationY(toolbarHiddenTranslation);
        }

        private void cancelAnimation() {
            // A canceled ViewPropertyAnimator skips its end action, so no onShown or onHidden
            // follows a cancel.
            if (this.animator != null) {
                this.animator.cancel();
            }
        }

        private void notifyShown() {
            for (VisibilityCallbacks listener : this.listeners) {
                listener.onShown();
            }
        }

        private void notifyHidden() {
            for (VisibilityCallbacks listener : this.listeners) {
                listener.onHidden();
            }
        }
    }

    /**
     * Tracks HIDDEN, SHOWING, SHOWN and HIDING, starting HIDDEN. A request that arrives during a
     * slide is stored in pendingState, applied when the animator reports the end, and then
     * cleared.
     */
    private static class VisibilityStateMachine implements VisibilityCallbacks {
        private ToolBarState state = ToolBarState.HIDDEN;
        @Nullable
        private ToolBarState pendingState = null;

        @NonNull
        private final VisibilityAnimator animator;

        VisibilityStateMachine(@NonNull VisibilityAnimator animator) {
            this.animator = animator;
            this.animator.addListener(this);
        }

        /**
         * Does nothing from SHOWN or SHOWING.
         */
        void showInstantly() {
            if (this.state == ToolBarState.HIDDEN) {
                this.animator.showImmediately();
                this.state = ToolBarState.SHOWN;
            } else if (this.state == ToolBarState.HIDING) {
                // Shown at once when the running hide ends, in onHidden.
                this.pendingState = ToolBarState.SHOWN;
            }
        }

        void hideInstantly() {
            if (this.state == ToolBarState.SHOWN) {
                this.animator.hideImmediately();
                this.state = ToolBarState.HIDDEN;
            } else if (this.state == ToolBarState.SHOWING) {
                // Hidden at once when the running show ends, in onShown.
                this.pendingState = ToolBarState.HIDDEN;
            }
        }

        void animateShow() {
            if (this.state == ToolBarState.HIDDEN) {
                this.state = ToolBarState.SHOWING;
                this.animator.showAnimated();
            } else if (this.state == ToolBarState.HIDING) {
                this.pendingState = ToolBarState.SHOWING;
            } else if (this.state == ToolBarState.SHOWING) {
                // A show during SHOWING drops a queued hide: show, hide, show within one slide
                // ends SHOWN with nothing pending.
                this.pendingState = null;
            }
        }

        void animateHide() {
            if (this.state == ToolBarState.SHOWN) {
                this.state = ToolBarState.HIDING;
                this.animator.hideAnimated();
            } else if (this.state == ToolBarState.SHOWING) {
                this.pendingState = ToolBarState.HIDING;
            } else if (this.state == ToolBarState.HIDING) {
                // Likewise, a hide during HIDING drops a queued show.
                this.pendingState = null;
            }
        }

        @Override
        public void onShown() {
            // The state is set before the pending request is replayed because hideInstantly and
            // animateHide act only from SHOWN.
            this.state = ToolBarState.SHOWN;

            if (this.pendingState == ToolBarState.HIDDEN) {
                hideInstantly();
            } else if (this.pendingState == ToolBarState.HIDING) {
                animateHide();
            }

            // Cleared after the replay; neither replayed call writes pendingState when starting
            // from SHOWN, so nothing is lost.
            this.pendingState = null;
        }

        @Override
        public void onHidden() {
            // Set first so that showInstantly and animateShow, which act only from HIDDEN, can run
            // the pending request.
            this.state = ToolBarState.HIDDEN;

            if (this.pendingState == ToolBarState.SHOWN) {
                showInstantly();
            } else if (this.pendingState == ToolBarState.SHOWING) {
                animateShow();
            }

            this.pendingState = null;
        }

        ToolBarState getState() {
            return this.state;
        }

        enum ToolBarState {
            HIDDEN,
            HIDING,
            SHOWN,
            SHOWING
        }
    }
}

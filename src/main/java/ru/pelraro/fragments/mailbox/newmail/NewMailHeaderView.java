/*
 * Header area of the compose screen that collapses or expands four CompoundLetterView fields.
 * Callers set the view ids and then call bindViews, which looks the views up and installs focus
 * listeners. setExpanded and requestChildFocus use the bound views, so they depend on bindViews
 * having run. When collapsed, the first and last fields show; when expanded, the second and third
 * fields and the toggle view show and the last is hidden. Focus on the last field expands the
 * header, and focus elsewhere collapses it unless the second or third field holds entries.
 */
package ru.pelraro.fragments.mailbox.newmail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.view.letterview.EditableLetterView;

public class NewMailHeaderView extends LinearLayout {
    private List<CompoundLetterView> letterViews;

    private CompoundLetterView firstView;
    private CompoundLetterView secondView;
    private CompoundLetterView thirdView;
    protected CompoundLetterView lastView;

    /**
     * Starts false; until setExpanded first changes it, the visibility of the fields comes from
     * the layout.
     */
    private boolean expanded;

    private ExpandListener listener;

    private int firstViewId;

    private int secondViewId;

    private int thirdViewId;

    private int lastViewId;

    private int toggleViewId;

    public NewMailHeaderView(Context context) {
        super(context);
    }

    public NewMailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public NewMailHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        // Focus on any child other than the second or third field tries to collapse the header;
        // setExpanded ignores this while those fields hold letters.
        if (child.getId() != secondViewId && child.getId() != thirdViewId) {
            setExpanded(false);
        }
    }

    public void setToggleViewId(int toggleViewId) {
        this.toggleViewId = toggleViewId;
    }

    public void setLastViewId(int lastViewId) {
        this.lastViewId = lastViewId;
    }

    public void setThirdViewId(int thirdViewId) {
        this.thirdViewId = thirdViewId;
    }

    public void setSecondViewId(int secondViewId) {
        this.secondViewId = secondViewId;
    }

    public void setFirstViewId(int firstViewId) {
        this.firstViewId = firstViewId;
    }

    public void bindViews() {
        firstView = (CompoundLetterView) findViewById(firstViewId);
        secondView = (CompoundLetterView) findViewById(secondViewId);
        thirdView = (CompoundLetterView) findViewById(thirdViewId);
        lastView = (CompoundLetterView) findViewById(lastViewId);

        letterViews = Arrays.asList(firstView, secondView, thirdView, lastView);
        final FocusMover focusMover = new FocusMover();
        for (CompoundLetterView view : letterViews) {
            view.setViewFocusListener(focusMover);
        }
        final FocusLostHandler focusLostHandler = new FocusLostHandler();
        secondView.setFocusLostListener(focusLostHandler);
        thirdView.setFocusLostListener(focusLostHandler);
        // Focusing the last field expands the header and passes focus straight to the second
        // field.
        lastView.setInnerFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setExpanded(true);
                    secondView.requestFocus();
                }
            }
        });
    }

    public void setExpanded(boolean expanded) {
        // Returns early when nothing changes, and refuses to collapse while the second or third
        // field has any letter, so entered addresses stay visible.
        if (this.expanded == expanded || !expanded && (secondView.getLetterCount() > 0
                || thirdView.getLetterCount() > 0)) {
            return;
        }
        this.expanded = expanded;
        // The second field is made visible before it is asked for focus, because Android does not
        // give focus to a view that is GONE; the last field's edit focus is cleared first.
        secondView.setVisibility(this.expanded ? VISIBLE : GONE);
        if (expanded) {
            lastView.clearEditFocus();
            secondView.requestFocus();
        }
        thirdView.setVisibility(this.expanded ? VISIBLE : GONE);
        findViewById(toggleViewId).setVisibility(this.expanded ? VISIBLE : GONE);
        lastView.setVisibility(this.expanded ? GONE : VISIBLE);

        // Moving down from the first field leads to the second field when expanded and to the last
        // when collapsed.
        firstView.setNextFocusDownId(this.expanded ? secondViewId : lastViewId);
        if (listener != null) {
            listener.onExpandedChanged(this.expanded);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Each field other than the one focus left drops its selected letter; if no field holds focus
     * afterwards, focus goes back to the previous view.
     */
    private class FocusMover implements EditableLetterView.ViewFocusListener {

        @Override
        public void onViewFocused(View prevFocusedView, View newFocusedView) {
            boolean hasFocus = false;
            Iterator<CompoundLetterView> iterator = letterViews.iterator();
            while (iterator.hasNext()) {
                CompoundLetterView view = iterator.next();
                if (!view.equals(prevFocusedView)) {
                    View focusableContent = view.getSelectedLetter();
                    if (focusableContent != null) {
                        view.deselectLetter(focusableContent);
                    }
                }
                hasFocus = hasFocus || view.hasFocus();
            }
            if (!hasFocus) {
                prevFocusedView.requestFocus();
            }
        }

    }

    public void setListener(ExpandListener listener) {
        this.listener = listener;
    }

    private class FocusLostHandler implements EditableLetterView.FocusLostListener {

        @Override
        public void onFocusLost() {
            // Collapses only when focus has left both the second and third fields, since one of
            // them may lose focus to the other.
            if (!secondView.hasFocus() && !thirdView.hasFocus()) {
                setExpanded(false);
            }
        }

    }

    public interface ExpandListener {
        void onExpandedChanged(boolean expanded);
    }

}

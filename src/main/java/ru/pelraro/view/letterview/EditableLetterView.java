/*
 * Lays out letter views and a single-line autocomplete input as one flowing row that wraps. The
 * input is always the last child and gets either the remaining width of the last row or a whole
 * row. Letters enter and leave only through addLetterView and removeLetterView, which keep the
 * list, the children and the single selection in step and fire the listeners. Focus changes of the
 * input and of the letters go through onInnerFocusChanged. A gain is reported at once, but a loss
 * only after a later check finds nothing in the group focused.
 */
package ru.pelraro.view.letterview;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * A field of "letters" (recipient chips) followed by a text input, laid out in wrapping rows.
 * A tap selects a letter; backspace in the empty input selects the last letter, then removes the
 * selected one. Subclasses decide what a letter is and add its view with addLetterView.
 */
public class EditableLetterView extends ViewGroup {

    /**
     * Always the last child: it is added in the constructor, and letters are inserted before it.
     */
    private final AutoCompleteTextView editText;
    /**
     * Letter views in the order they were added. The last entry is the one backspace selects
     * first.
     */
    private final List<View> letters = new ArrayList<>();
    /**
     * The selected letter, or null. selectLetter, deselectLetter and removeLetterView keep it in
     * step with the view's selected flag.
     */
    private View selectedLetter;
    private ViewFocusListener viewFocusListener;
    private FocusLostListener focusLostListener;
    private OnStateChangedListener stateChangedListener;
    private OnContentChangedListener contentChangedListener;
    private OnFocusChangeListener innerFocusChangeListener;
    /**
     * Gap in pixels after each child and between rows.
     */
    private final int spacing;
    /**
     * If fewer pixels than this are left on a row, the input moves to a row of its own.
     */
    private final int minInputWidth;

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only typed text clears the selection; emptying the input keeps it.
            if (selectedLetter != null && s.length() > 0) {
                deselectLetter(selectedLetter);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            notifyContentChanged();
        }
    };

    public EditableLetterView(Context context) {
        this(context, null);
    }

    public EditableLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp. At density 2.0, spacing is 8 px and the minimum input width is
        // 160 px.
        float density = getResources().getDisplayMetrics().density;
        spacing = (int) (4 * density);
        minInputWidth = (int) (80 * density);
        editText = new AppCompatAutoCompleteTextView(context);
        editText.setBackground(null);
        editText.setSingleLine(true);
        editText.addTextChangedListener(textWatcher);
        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the down event counts, so the up event of the same press does not act
                // again. Returning false while the input has text lets the EditText delete a
                // character normally.
                return keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && onDeleteInEmptyInput();
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The caller's listener runs before the group's own focus handling.
                if (innerFocusChangeListener != null) {
                    innerFocusChangeListener.onFocusChange(v, hasFocus);
                }
                onInnerFocusChanged(v, hasFocus);
            }
        });
        addView(editText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return editText;
    }

    public String getInputText() {
        return editText.getText().toString();
    }

    /**
     * The watcher this view keeps on its input; remove it around a programmatic setText.
     */
    public TextWatcher getTextWatcher() {
        return textWatcher;
    }

    public int getLetterCount() {
        return letters.size();
    }

    /**
     * Returns a copy, so callers cannot change the list behind selection and backspace handling.
     */
    protected List<View> getLetterViews() {
        return new ArrayList<>(letters);
    }

    protected void addLetterView(final View letter) {
        letters.add(letter);
        // Focusable but not in touch mode, so a tap arrives as a click instead of being spent on
        // moving focus.
        letter.setFocusable(true);
        letter.setFocusableInTouchMode(false);
        letter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLetter(letter);
                // Focus goes back to the input so the next backspace reaches its key listener and
                // removes the selected letter.
                editText.requestFocus();
            }
        });
        letter.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onInnerFocusChanged(v, hasFocus);
            }
        });
        // Inserts just before the input. With two letters plus the input, the child count is 3 and
        // the new letter takes index 2.
        addView(letter, getChildCount() - 1);
        notifyStateChanged();
        notifyContentChanged();
    }

    protected void removeLetterView(View letter) {
        // A view that is not a tracked letter is ignored, and no listener is notified.
        if (letters.remove(letter)) {
            if (letter == selectedLetter) {
                selectedLetter = null;
            }
            removeView(letter);
            notifyStateChanged();
            notifyContentChanged();
        }
    }

    public View getSelectedLetter() {
        return selectedLetter;
    }

    public void selectLetter(View letter) {
        // Listeners are notified even when the same letter is selected again.
        if (selectedLetter != null && selectedLetter != letter) {
            selectedLetter.setSelected(false);
        }
        selectedLetter = letter;
        letter.setSelected(true);
        notifyStateChanged();
    }

    public void deselectLetter(View letter) {
        // The view's flag is always cleared, but the tracked selection and the listener change
        // only if this was the selected letter.
        letter.setSelected(false);
        if (letter == selectedLetter) {
            selectedLetter = null;
            notifyStateChanged();
        }
    }

    public void clearEditFocus() {
        editText.clearFocus();
    }

    public void setViewFocusListener(ViewFocusListener viewFocusListener) {
        this.viewFocusListener = viewFocusListener;
    }

    public void setFocusLostListener(FocusLostListener focusLostListener) {
        this.focusLostListener = focusLostListener;
    }

    public void setOnStateChangedListener(OnStateChangedListener stateChangedListener) {
        this.stateChangedListener = stateChangedListener;
    }

    public void setOnContentChangedListener(OnContentChangedListener contentChangedListener) {
        this.contentChangedListener = contentChangedListener;
    }

    public void setInnerFocusChangeListener(OnFocusChangeListener innerFocusChangeListener) {
        this.innerFocusChangeListener = innerFocusChangeListener;
    }

    private boolean onDeleteInEmptyInput() {
        // Two presses per letter. With letters A and B and an empty input, the first press selects
        // B, the second removes it, and the third selects A.
        if (!TextUtils.isEmpty(editText.getText()) || letters.isEmpty()) {
            return false;
        }
        if (selectedLetter != null) {
            removeLetterView(selectedLetter);
            // Keeps focus on the input so further presses still arrive here.
            editText.requestFocus();
        } else {
            selectLetter(letters.get(letters.size() - 1));
        }
        return true;
    }

    /**
     * Shared by the input and the letters, so focus moving between them inside the group shows up
     * as a loss followed by a gain.
     */
    private void onInnerFocusChanged(final View view, boolean hasFocus) {
        if (hasFocus) {
            if (viewFocusListener != null) {
                viewFocusListener.onViewFocused(this, view);
            }
        } else {
            // the next view takes focus after this call: look once it has
            post(new Runnable() {
                @Override
                public void run() {
                    // hasFocus() here is the ViewGroup's method, true while any child holds focus,
                    // not the parameter of the enclosing method.
                    if (!hasFocus() && focusLostListener != null) {
                        focusLostListener.onFocusLost();
                    }
                }
            });
        }
    }

    private void notifyStateChanged() {
        if (stateChangedListener != null) {
            stateChangedListener.onStateChanged();
        }
    }

    private void notifyContentChanged() {
        if (contentChangedListener != null) {
            contentChangedListener.onContentChanged();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit, nothing wraps.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : width;
        int available = maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == editText) {
                // x already includes the spacing after the last letter. With available 400,
                // minimum 160, spacing 8 and letters 150 and 100 wide, x is 266 and rest is 134,
                // so the input starts a new row 400 wide. With only the first letter, rest is 242
                // and the input fills it on the same row.
                int rest = available - x;
                int inputWidth = rest >= minInputWidth ? rest : available;
                if (rest < minInputWidth) {
                    height += lineHeight + spacing;
                    x = 0;
                    lineHeight = 0;
                }
                // Clamped at zero in case padding leaves a negative width.
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(inputWidth, 0), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                // A letter may be narrower than the row but never wider.
                child.measure(MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                // A child at the start of a row never wraps, so an over-wide letter does not leave
                // an empty row behind it.
                if (x > 0 && x + child.getMeasuredWidth() > available) {
                    height += lineHeight + spacing;
                    x = 0;
                    lineHeight = 0;
                }
            }
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // Spacing goes only between rows; the last row adds its own height plus the vertical
        // padding.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // The width is the spec's size, not the width of the content.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows are rebuilt from the measured widths. An input given the rest of a row ends exactly
        // at available and stays on that row. A full-width input placed after any letter exceeds
        // available and wraps, which matches onMeasure.
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (x > 0 && x + child.getMeasuredWidth() > available) {
                y += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            // Children keep their measured size, and the items in a row are top-aligned at y.
            int left = getPaddingLeft() + x;
            child.layout(left, y, left + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }

    /**
     * Focus moved inside a letter view: prevFocusedView is the letter view, newFocusedView the
     * part of it that took focus.
     */
    public interface ViewFocusListener {
        void onViewFocused(View prevFocusedView, View newFocusedView);
    }

    /**
     * Focus left the letter view and everything in it.
     */
    public interface FocusLostListener {
        void onFocusLost();
    }

    /**
     * Letters were added, removed or selected.
     */
    public interface OnStateChangedListener {
        void onStateChanged();
    }

    /**
     * The letters or the typed text changed.
     */
    public interface OnContentChangedListener {
        void onContentChanged();
    }
}

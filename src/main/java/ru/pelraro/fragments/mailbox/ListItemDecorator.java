/*
 * Wraps a list item view in a vertical LinearLayout with dividers and inserts that wrapper into a
 * footer container at the item's position. The divider variant puts a divider above item 0 and one
 * below every item, so neighbouring items share one divider. The blank variant inflates a blank
 * divider layout and does not add the content view. Subclasses change single steps through the
 * protected hooks.
 */
package ru.pelraro.fragments.mailbox;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.my.mail.R;

public interface ListItemDecorator<T extends FooterContainer> {

    void decorate(T footer, View content, int position);

    class DividerDecorator<T extends FooterContainer> implements ListItemDecorator<T> {

        @Override
        public void decorate(T footer, View view, int position) {
            // A null view is ignored and the footer is left unchanged.
            if (view != null) {
                LinearLayout container = createLayout(view);
                // Only position 0 gets a top divider; each later item relies on the bottom divider
                // of the item before it. For example, items 0 and 1 give divider, item 0, divider,
                // divider, item 1, divider across two wrappers.
                if (position == 0) {
                    addDivider(view, container);
                }
                attachContent(view, container);
                addDivider(view, container);
                addLayout(footer, container, position);
            }
        }

        @NonNull
        protected LinearLayout createLayout(View view) {
            LinearLayout container = new LinearLayout(view.getContext());
            container.setOrientation(LinearLayout.VERTICAL);
            return container;
        }

        protected void addLayout(T footer, LinearLayout container, int position) {
            // The wrapper goes in at the item's position among the footer's children, so position
            // must be between zero and the current child count. refreshPadding runs after the
            // insert.
            footer.getContainer().addView(container, position);
            footer.refreshPadding();
        }

        protected void attachContent(View view, LinearLayout container) {
            container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            container.addView(view);
        }

        protected void addDivider(View view, LinearLayout container) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The content view's layout params are set to full width and wrap content here. This
            // also happens in the blank variant, which never adds the view.
            view.setLayoutParams(lp);
            LayoutInflater inflater = LayoutInflater.from(view.getContext());
            // The divider is inflated without a parent, so it gets explicit params with full width
            // and the divider_primary height instead.
            View divider = inflater.inflate(getDividerLayout(), null);
            int height = view.getContext().getResources().getDimensionPixelSize(R.dimen.divider_primary);
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            divider.setLayoutParams(lp);
            container.addView(divider);
        }

        @LayoutRes
        protected int getDividerLayout() {
            return R.layout.footer_divider;
        }
    }

    class BlankFooterDecorator<T extends FooterContainer> extends DividerDecorator<T> {

        @Override
        protected int getDividerLayout() {
            return R.layout.footer_divider_blank;
        }

        /**
         * Empty on purpose: the content view is never added, so the wrapper holds only dividers.
         */
        @Override
        protected void attachContent(View view, LinearLayout container) {

        }
    }

    interface DecoratorProvider<T extends FooterContainer> {
        ListItemDecorator<T> getDelegate();
    }
}

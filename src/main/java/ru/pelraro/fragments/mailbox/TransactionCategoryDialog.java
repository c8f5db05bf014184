/*
 * Dialog that lists the transaction categories from the repository configuration and returns the
 * one the user taps. newInstance stores the currently selected category in the arguments.
 * onCreateDialog reads the configuration and builds two objects from it: an adapter that
 * highlights the selected category, and a click listener that sends the chosen category back
 * through sendResult. Both read the category array separately, so a tapped position matches the
 * adapter's row only while both reads return the same order.
 */
package ru.pelraro.fragments.mailbox;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.my.mail.R;

import ru.pelraro.AbstractRepository;
import ru.pelraro.ctrl.dialogs.DialogResultHandler;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.uikit.dialog.DialogWrapper;
import ru.pelraro.uikit.view.HighlightedTextView;
import ru.pelraro.utils.Locator;

public class TransactionCategoryDialog extends DialogResultHandler {

    /**
     * Read fresh in onCreateDialog, before the adapter and the click listener are built from it.
     */
    private Configuration configuration;

    public static TransactionCategoryDialog newInstance(MailItemTransactionCategory selectedCategory) {
        Bundle bundle = new Bundle();
        // Stored as a Serializable argument, so it is kept with the fragment's arguments across
        // recreation.
        bundle.putSerializable("transaction_category", selectedCategory);
        TransactionCategoryDialog dialog = new TransactionCategoryDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        configuration = Locator.from(getContext()).locate(AbstractRepository.class).getConfiguration();
        DialogWrapper.Builder builder = new DialogWrapper.Builder(getContext());
        // Relies on newInstance having set the arguments; without them getArguments is null and
        // this line throws.
        builder.setAdapter(createAdapter((MailItemTransactionCategory) getArguments().getSerializable("transaction_category")), new CategoryClickListener(configuration));
        builder.setTitle(R.string.advanced_search_transaction_category);
        return builder.create().getDialog();
    }

    private ListAdapter createAdapter(MailItemTransactionCategory selectedCategory) {
        return new CategoryAdapter(getContext(), configuration, selectedCategory);
    }

    private static class CategoryAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private MailItemTransactionCategory[] categories;
        private MailItemTransactionCategory selectedCategory;

        public CategoryAdapter(Context context, Configuration configuration, MailItemTransactionCategory selectedCategory) {
            categories = configuration.getTransactionCategoriesForSearch();
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.selectedCategory = selectedCategory;
        }

        @Override
        public int getCount() {
            return categories.length;
        }

        @Override
        public Object getItem(int position) {
            return categories[position];
        }

        @Override
        public long getItemId(int position) {
            // The row id is the category's hashCode widened to long.
            return categories[position].hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered. The holder cached in the
            // view's tag avoids repeated findViewById calls when a row is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.category_list_item, null);
                CategoryViewHolder holder = new CategoryViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.category_icon);
                holder.nameView = (HighlightedTextView) convertView.findViewById(R.id.category_name);
                convertView.setTag(holder);
            }
            CategoryViewHolder holder = (CategoryViewHolder) convertView.getTag();
            bindName(position, holder.nameView);
            bindIcon(position, holder.iconView);
            return convertView;
        }

        private void bindName(int position, HighlightedTextView view) {
            MailItemTransactionCategory category = categories[position];
            // Selection is decided by reference identity with the category taken from the
            // arguments, here and in the highlight and icon.
            view.setTextColor(createTextColor(category.getColorResId(), selectedCategory == category));
            view.setText(category.getNameResourceId());
            view.setHighlighted(selectedCategory == category);
        }

        private void bindIcon(int position, ImageView view) {
            MailItemTransactionCategory category = categories[position];
            view.setImageDrawable(createIconDrawable(category.getDrawableResId(), category.getColorResId(), selectedCategory == category));
        }

        private Drawable createIconDrawable(int drawableId, int colorRes, boolean selected) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            // mutate gives this drawable its own state, so the tint and alpha set here do not
            // change other drawables loaded from the same resource.
            Drawable coloredIcon = VectorDrawableCompat.create(context.getResources(), drawableId, null).mutate();
            DrawableCompat.setTint(coloredIcon, context.getResources().getColor(colorRes));
            coloredIcon.setAlpha(255);
            // The pressed state always shows the full-color icon, whether or not the row is
            // selected.
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, coloredIcon);

            Drawable grayedIcon = VectorDrawableCompat.create(context.getResources(), drawableId, null).mutate();
            DrawableCompat.setTint(grayedIcon, context.getResources().getColor(R.color.black));
            // Alpha 89 out of 255 is about 35 percent opacity for the gray icon.
            grayedIcon.setAlpha(89);
            if (selected) {
                // The empty state set is added after pressed, so pressed is matched first. The
                // default shows the colored icon for the selected row and the gray icon otherwise.
                stateListDrawable.addState(new int[]{}, coloredIcon);
            } else {
                stateListDrawable.addState(new int[]{}, grayedIcon);
            }
            return stateListDrawable;
        }

        private ColorStateList createTextColor(int colorRes, boolean selected) {
            // For an unselected row the text uses the category color when pressed or selected and
            // black otherwise. ColorStateList picks the first matching entry, so the empty state
            // must stay last.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_selected},
                    new int[]{}
            };
            int coloredColor = context.getResources().getColor(colorRes);
            int[] colors = new int[]{
                    coloredColor, coloredColor, context.getResources().getColor(R.color.black)
            };

            // A selected row ignores view states and always uses the category color.
            if (selected) {
                states = new int[][]{
                        new int[]{}
                };
                colors = new int[]{
                        coloredColor
                };
            }
            // withAlpha(204) sets every color to alpha 204, about 80 percent opacity.
            return new ColorStateList(states, colors).withAlpha(204);
        }

        private static class CategoryViewHolder {
            ImageView iconView;
            HighlightedTextView nameView;
        }
    }

    /**
     * An inner, non-static class so it can call the dialog's sendResult.
     */
    private class CategoryClickListener implements DialogInterface.OnClickListener {
        MailItemTransactionCategory[] categories;

        CategoryClickListener(Configuration configuration) {
            categories = configuration.getTransactionCategoriesForSearch();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent();
            // which is the tapped row index, looked up in this listener's own copy of the category
            // array.
            intent.putExtra("selected_category", categories[which]);
            // The chosen category travels under the selected_category extra, with BUTTON_POSITIVE
            // as the result code.
            sendResult(DialogInterface.BUTTON_POSITIVE, intent);
        }
    }
}

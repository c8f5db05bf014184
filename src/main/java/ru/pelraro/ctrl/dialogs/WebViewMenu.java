/*
 * Action menu built through Builder. Each added Item keeps a caller-chosen id, text resource,
 * extra string and type. The builder puts the items and an optional title into the dialog's
 * arguments. A touch outside closes the menu, and getItem reads an Item back from the extra
 * "extra_item_click_action" of a result intent.
 */
package ru.pelraro.ctrl.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WebViewMenu extends ActionMenuDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        dlg.setCanceledOnTouchOutside(true);
        return dlg;
    }

    public static Item getItem(Intent intent) {
        // Returns null when the extra is missing, and throws ClassCastException if the extra holds
        // another type.
        return (Item) intent.getSerializableExtra("extra_item_click_action");
    }

    public static class Item implements Serializable, ActionMenuDialog.Action {

        private final int mId;
        private final int mResId;
        private final String mExtra;

        private final int mType;

        private Item(int id, int resId, String extra, int type) {
            mId = id;
            mResId = resId;
            mExtra = extra;
            mType = type;
        }

        @Override
        public String toString(Context context) {
            return context.getResources().getString(mResId);
        }

        @Override
        public String getTag(Context context) {
            return null;
        }

        @Override
        public int getId() {
            return mId;
        }

        @Override
        public int getIconResId() {
            return 0;
        }

        public String getExtra() {
            return mExtra;
        }

        public int getType() {
            return mType;
        }
    }

    public static class Builder {

        private List<Item> items = new ArrayList<>();
        private String title;

        public ActionMenuDialog build() {
            WebViewMenu result = new WebViewMenu();
            result.setArguments(buildArguments());
            return result;
        }

        protected Bundle buildArguments() {
            Bundle args = new Bundle();
            // items.toArray() yields an Object[] in insertion order; every element is a
            // Serializable Item, so the bundle can hold the array.
            args.putSerializable("actions", items.toArray());
            // Without a title, no "title_string" key is written.
            if (title != null) {
                args.putString("title_string", title);
            }
            return args;
        }

        /**
         * Items keep the order of these calls, and nothing checks that their ids are unique.
         */
        public void addItem(int id, @StringRes int textRes, String extra, int type) {
            items.add(new Item(id, textRes, extra, type));
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}

/*
 * Attachment adapter with stable ids taken from each item's hashCode. Its image loader is the
 * application's default cache. Money items are bound with the pending variant, which keeps the
 * action helper visible, and each file holder gets an action view wired to the adapter's listener.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.pelraro.ImageLoaderRepository;
import ru.pelraro.mailbox.content.AttachMoneyViewModel;
import ru.pelraro.util.bitmapfun.upgrade.MailImageLoader;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "StableIdAdapter", logLevel = Level.W)
public class StableIdAdapter extends AttachmentsAdapter {

    @Override
    protected AttachViewBinder.BaseAttachViewHolder createAttachViewHolder(ViewGroup parent) {
        return createStableViewHolder(parent);
    }

    public StableIdAdapter(Context context, List<? extends AdapterItem> attachments, String accountName, AttachItemListener listener) {
        super(context, attachments, accountName, listener);
        // Stable ids are turned on in the constructor, before any items are bound.
        setHasStableIds(true);
    }

    @Override
    protected MailImageLoader createImageLoader(Context context, String accountName) {
        // Returns the shared default cache from the repository, ignoring accountName.
        return ImageLoaderRepository.from(context).getDefaultCache();
    }

    @Override
    public long getItemId(int position) {
        AdapterItem item = getItem(position);
        // The int hashCode is widened to long, so an id stays stable only while the item's
        // hashCode does, and two items with equal hashCodes share an id.
        return item.hashCode();
    }

    protected StableViewHolder createStableViewHolder(ViewGroup parent) {
        return new StableViewHolder(parent, getListener());
    }

    @Override
    void bindMoneyViewHolder(AttachViewBinder.MoneyViewHolder holder, AttachMoneyViewModel model) {
        // Pending binding keeps the helper visible even for final transactions; only the fade mask
        // changes.
        getHelper().bindMoneyPending(holder, model);
    }

    public static class StableViewHolder extends AttachViewBinder.AttachViewHolder {
        StableViewHolder(View holder, AttachmentsAdapter.AttachItemListener listener) {
            super(holder);
            // The action view is attached to the holder once, at creation, not on each bind.
            AttachItemViews.createActionView(this, listener);
        }
    }
}

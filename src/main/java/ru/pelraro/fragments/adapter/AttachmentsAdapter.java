/*
 * A RecyclerView adapter base for message attachments that mixes two row kinds: ordinary
 * attachments as view type 0 with attach_item, and money attachments as view type 1 with
 * attach_money_item. getItemViewType picks the type from the item's class. onCreateViewHolder and
 * onBindViewHolder delegate to createItemViewHolder and bindItemViewHolder, which call subclass
 * hooks for the concrete holders and for money binding. Ordinary attachments are bound by an
 * AttachViewBinder that uses the per-login image cache. The item list is held by reference, so it
 * can be replaced through setItems or edited in place by callers such as AttachMoneyCanceller.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.ImageLoaderRepository;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.AttachMoneyViewModel;
import ru.pelraro.mailbox.content.MailAttacheMoney;
import ru.pelraro.util.bitmapfun.upgrade.MailImageLoader;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.W, logTag = "AttachmentsAdapter")
public abstract class AttachmentsAdapter extends RecyclerView.Adapter {

    private static final Log LOG = Log.getLog(AttachmentsAdapter.class);
    protected final LayoutInflater inflater;
    private final AttachViewBinder adapterHelper;
    private List<? extends AdapterItem> items;
    private final AttachItemListener listener;

    public AttachmentsAdapter(Context context, List<? extends AdapterItem> inItems, String login, AttachItemListener listener) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = inItems;
        // createImageLoader is overridable and is called from the constructor, so an override runs
        // before the subclass's own fields are initialised.
        adapterHelper = new AttachViewBinder(context, createImageLoader(context, login));
        this.listener = listener;
    }

    protected MailImageLoader createImageLoader(Context context, String login) {
        return ImageLoaderRepository.from(context).getCache(login);
    }

    /**
     * viewType comes from getItemViewType, so only 0 and 1 occur here and any other value throws.
     * Each new holder's thumbnail is reset before its first bind.
     */
    public AttachViewBinder.BaseAttachViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        AttachViewBinder.BaseAttachViewHolder holder;
        switch (viewType) {
            case 0:
                ViewGroup attachItem = inflateAttachItem(inflater, viewGroup);
                holder = createAttachViewHolder(attachItem);
                break;
            case 1:
                // Money rows pass through AttachMoneyViews.prepare before their holder is built.
                ViewGroup moneyItem = AttachMoneyViews.prepare(inflateMoneyItem(viewGroup));
                holder = createMoneyViewHolder(moneyItem);
                break;
            default:
                throw new IllegalArgumentException("wrong type");
        }
        holder.thumbnail.reset();
        return holder;
    }

    private ViewGroup inflateMoneyItem(ViewGroup viewGroup) {
        return (ViewGroup) inflater.inflate(R.layout.attach_money_item, viewGroup, false);
    }

    /**
     * Clearing the drawable keeps a recycled holder from showing the previous attachment's
     * thumbnail until it is bound again.
     */
    public void recycleViewHolder(AttachViewBinder.BaseAttachViewHolder holder) {
        super.onViewRecycled(holder);
        holder.thumbnail.setImageDrawable(null);
    }

    private ViewGroup inflateAttachItem(LayoutInflater inflater, ViewGroup viewGroup) {
        return (ViewGroup) inflater.inflate(R.layout.attach_item, viewGroup, false);
    }

    protected abstract AttachViewBinder.BaseAttachViewHolder createAttachViewHolder(ViewGroup attachItem);

    protected AttachViewBinder.MoneyViewHolder createMoneyViewHolder(ViewGroup moneyItem) {
        return new AttachViewBinder.MoneyViewHolder(moneyItem, listener);
    }

    /**
     * Dispatches by the holder's view type and casts the item to match. Type 0 items must be
     * AttachInformation and type 1 items must be AttachMoneyViewModel, or a ClassCastException is
     * thrown.
     */
    public void bindItemViewHolder(AttachViewBinder.BaseAttachViewHolder viewHolder, int i) {
        switch (viewHolder.getItemViewType()) {
            case 0:
                bindAttachInformation(((AttachViewBinder.AttachViewHolder) viewHolder), (AttachInformation) items.get(i));
                break;
            case 1:
                bindMoneyViewHolder(((AttachViewBinder.MoneyViewHolder) viewHolder), (AttachMoneyViewModel) items.get(i));
                break;
            default:
                throw new IllegalArgumentException("wrong type");
        }
    }

    protected void bindAttachInformation(AttachViewBinder.AttachViewHolder viewHolder, AttachInformation attachInformation) {
        adapterHelper.bindAttach(viewHolder, attachInformation);
    }

    abstract void bindMoneyViewHolder(AttachViewBinder.MoneyViewHolder viewHolder, AttachMoneyViewModel money);

    @Override
    public int getItemViewType(int position) {
        AdapterItem item = items.get(position);
        // Any MailAttacheMoney, subclasses included, maps to type 1, and every other item maps to
        // type 0.
        if (item instanceof MailAttacheMoney) {
            return 1;
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so a row's id changes whenever items are inserted or
        // removed before it.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Stores the given list itself rather than a copy, then redraws all rows.
     */
    public void setItems(final List<? extends AdapterItem> incomingAttaches) {
        this.items = incomingAttaches;
        notifyDataSetChanged();
    }

    public List<? extends AdapterItem> getItems() {
        return items;
    }

    public AdapterItem getItem(final int index) {
        return items.get(index);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItemViewHolder((AttachViewBinder.BaseAttachViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((AttachViewBinder.BaseAttachViewHolder) holder);
    }

    AttachItemListener getListener() {
        return listener;
    }

    AttachViewBinder getHelper() {
        return adapterHelper;
    }

    public interface AttachItemListener {
        void onAttachClicked(final int position);
    }
}

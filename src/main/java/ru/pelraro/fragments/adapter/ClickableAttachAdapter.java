/*
 * Attachment adapter whose file holders send taps and long taps, with their adapter position, to
 * an OnItemClickListener. It creates its holders through createClickViewHolder, which subclasses
 * can override, and binds money items with the variant that disables the action helper once a
 * transaction is final.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.pelraro.mailbox.content.AttachMoneyViewModel;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ClickableAttachAdapter", logLevel = Level.W)
public class ClickableAttachAdapter extends AttachmentsAdapter {

    public interface OnItemClickListener {

        void onItemClick(int position);

        void onItemLongClick(int position);

    }

    private final OnItemClickListener itemClickListener;

    public ClickableAttachAdapter(Context context, List<? extends AdapterItem> attachments, String accountName, OnItemClickListener itemClickListener, AttachItemListener listener) {
        super(context, attachments, accountName, listener);
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected AttachViewBinder.BaseAttachViewHolder createAttachViewHolder(ViewGroup parent) {
        // Routes creation through an overridable factory so subclasses can supply their own
        // ClickViewHolder.
        return createClickViewHolder(parent);
    }

    protected ClickViewHolder createClickViewHolder(ViewGroup parent) {
        return new ClickViewHolder(parent, itemClickListener);
    }

    @Override
    void bindMoneyViewHolder(AttachViewBinder.MoneyViewHolder holder, AttachMoneyViewModel model) {
        // The full money binding hides the helper and turns off its clicks when the transaction is
        // final.
        getHelper().bindMoney(holder, model);
    }

    public static class ClickViewHolder extends AttachViewBinder.AttachViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final OnItemClickListener listener;

        public ClickViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() is read at tap time, so the position reflects any changes to
            // the adapter since the holder was bound.
            listener.onItemClick(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onItemLongClick(getAdapterPosition());
            // Returning true consumes the long press, so a plain click does not follow it.
            return true;
        }
    }
}

/*
 * Marks one money attachment in an AttachmentsAdapter as TO_CANCEL by swapping in a rebuilt copy,
 * then refreshes the adapter.
 */
package ru.pelraro.fragments.adapter;

import java.util.List;

import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.MailAttacheMoney;

public class AttachMoneyCanceller {
    public void cancelAttachMoney(AttachmentsAdapter adapter, String moneyAttachId) {
        if(moneyAttachId == null) {
            throw new IllegalArgumentException("argument moneyAttachId must be not null");
        }
        // The raw List lets set() accept the rebuilt item even though the adapter exposes a
        // wildcard list. The adapter's own list is changed in place, so no setItems call is
        // needed.
        List items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            AdapterItem adapterItem = (AdapterItem) items.get(i);
            // The class must match exactly, so subclasses of MailAttacheMoney are skipped, and
            // only the first item with the id is replaced.
            if (MailAttacheMoney.class.equals(adapterItem.getClass()) && moneyAttachId.equals(((MailAttacheMoney) adapterItem).getId())) {
                MailAttacheMoney money = (MailAttacheMoney) adapterItem;
                MailAttacheMoney moneyToCancel = new MailAttacheMoney.Builder(money).setState(AttachMoney.State.TO_CANCEL).build();
                items.set(i, moneyToCancel);
                break;
            }
        }
        // Runs even when no item matched the id.
        adapter.notifyDataSetChanged();
    }
}

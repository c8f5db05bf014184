/*
 * Converts the editor's attachment entries into Attach values once, in the constructor, and serves
 * that collection as the attach source for the mail web view client.
 */
package ru.pelraro.fragments.mailbox;

import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;

import ru.pelraro.fragments.adapter.AttachmentsEditor;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.MailAttacheEntry;

public class AttachCollector implements MailWebViewClient.AttachSource {

    private final Collection<Attach> attachments;

    public AttachCollector(AttachmentsEditor editor) {
        // collect builds a new collection at this moment, so entries added to the editor later do
        // not appear here. Each entry becomes an Attach made from its part id and content id.
        this.attachments = CollectionUtils.collect(editor.getAttachEntries(), new Transformer() {
            @Override
            public Object transform(Object o) {
                return toAttach((MailAttacheEntry) o);
            }

            public Attach toAttach(MailAttacheEntry attach) {
                return new Attach(attach.getPartId(), attach.getCid());
            }
        });
    }

    @Override
    public Collection<Attach> getAttaches() {
        return attachments;
    }
}

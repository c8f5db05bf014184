/*
 * Fills a new mail from NewMailParameters kept in the fragment arguments, optionally after loading
 * a source message. initContent decides which path runs. With a source id, at least one content
 * type and no content yet, it runs LoadSourceEvent, whose command reads the stored content and
 * falls back to the server. onSourceLoaded keeps the result, builds messageContent from it and
 * then calls onContentReady, which the other branch calls directly. The fill methods prefer
 * explicit parameters over the loaded draft or message, and attachments named in the parameters
 * are added only on the first fill.
 */
package ru.pelraro.fragments.mailbox.newmail;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.database.SelectMailContent;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageType;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailAttacheEntry;
import ru.pelraro.mailbox.content.MailAttacheEntryVirtual;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MessageContentEntityImpl;
import ru.pelraro.share.NewMailParameters;
import ru.pelraro.utils.address.AddressParser;

/**
 * A new mail filled from {@link NewMailParameters}: recipients, subject, text and files, and the
 * message it refers to, loaded from the database when the arguments ask for its content.
 */
public class BaseNewMailFragment extends NewMailFragment {

    private static final String ARG_PARAMETERS = "extra_new_mail_params";
    private static final String ARG_CONTENT_TYPES = "content_types";

    /**
     * Null until a source message is loaded; once set, it stops a second load and lets a draft
     * supply fields.
     */
    protected MessageContent messageContent;
    protected String bodyText;
    protected TextView bodyView;
    /**
     * The loaded source itself, kept for its attachments; stays null when loading found nothing.
     */
    private MailMessageContent mLoadedContent;

    public static Bundle createArguments(NewMailParameters parameters, SelectMailContent.ContentType... contentTypes) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAMETERS, parameters);
        // Only the first content type is used for loading; an empty array means nothing is loaded.
        args.putSerializable(ARG_CONTENT_TYPES, contentTypes);
        return args;
    }

    public static NewMailFragment newInstance(NewMailParameters parameters, SelectMailContent.ContentType[] contentTypes) {
        BaseNewMailFragment fragment = new BaseNewMailFragment();
        fragment.setArguments(createArguments(parameters, contentTypes));
        return fragment;
    }

    protected NewMailParameters getParameters() {
        NewMailParameters parameters = (NewMailParameters) getArguments().getSerializable(ARG_PARAMETERS);
        // Missing parameters are replaced by a default built set, so callers get that set instead
        // of null.
        return parameters != null ? parameters : new NewMailParameters.Builder().build();
    }

    private SelectMailContent.ContentType[] getContentTypes() {
        Object types = getArguments().getSerializable(ARG_CONTENT_TYPES);
        // Anything other than a ContentType array, including a missing entry, yields an empty
        // array, which initContent treats as nothing to load.
        return types instanceof SelectMailContent.ContentType[] ? (SelectMailContent.ContentType[]) types
                : new SelectMailContent.ContentType[0];
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set before super.onActivityCreated, so bodyView already refers to the edit field during
        // the superclass setup.
        bodyView = bodyEdit;
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected String getAccountName() {
        String account = getParameters().getAccount();
        // An empty or missing account in the parameters falls back to the superclass's account.
        return TextUtils.isEmpty(account) ? super.getAccountName() : account;
    }

    @Override
    protected void initContent(Bundle bundle) {
        String sourceId = getParameters().getSourceMessageId();
        SelectMailContent.ContentType[] types = getContentTypes();
        // Example: a source id with one content type loads once; after messageContent is set, a
        // later call goes straight to onContentReady.
        if (sourceId != null && types.length > 0 && !isMessageContentLoaded()) {
            runAccessEvent(new LoadSourceEvent(this, sourceId, getAccountName(), types[0]));
        } else {
            onContentReady();
        }
    }

    protected boolean isMessageContentLoaded() {
        return messageContent != null;
    }

    void onSourceLoaded(MailMessageContent content) {
        mLoadedContent = content;
        // A null result still ends in onContentReady, so the form is then filled from the
        // parameters alone.
        if (content != null) {
            messageContent = new MessageContentEntityImpl(content.getFromFull(), content.getFrom(), content.getTo(),
                    content.getCC(), null, content.getSubject(), content.getId(), content.getBodyHTML(),
                    content.getBodyPlain(), content.getDate());
        }
        onContentReady();
    }

    @Override
    protected void onContentReady() {
        // Read before the super call, so only a call that finds the content not yet filled adds
        // the parameter attachments; later calls skip them and no duplicates appear.
        boolean firstFill = !isContentFilled();
        super.onContentReady();
        if (firstFill) {
            for (String uri : getParameters().getAttachments()) {
                // Attachments are kept as strings in the parameters and parsed back into Uris
                // here.
                addAttachment(Uri.parse(uri));
            }
        }
    }

    @Override
    protected void restoreFields() {
        // Restoring refills recipients and subject by the same rules as the first fill.
        fillFields();
    }

    /**
     * Recipients and subject from the parameters; an edited draft takes them from the draft.
     */
    protected void fillFields() {
        NewMailParameters parameters = getParameters();
        // Draft mode only counts when a source message was loaded; otherwise the parameters are
        // always used.
        boolean draft = getSendMessageType() == SendMessageType.DRAFT && messageContent != null;
        // A draft supplies To only when the parameter is null. Example: a draft with To null uses
        // the draft's To; with To set, it uses the parameter.
        toRecipients = AddressParser.parse(parameters.getTo() != null || !draft ? parameters.getTo() : messageContent.getTo());
        ccRecipients = AddressParser.parse(parameters.getCc() != null || !draft ? parameters.getCc() : messageContent.getCC());
        // BCC comes only from the parameters, drafts included.
        bccRecipients = AddressParser.parse(parameters.getBcc());
        // Subject order: parameters first, then the loaded message, then none.
        String sourceSubject = parameters.getSubject() != null ? parameters.getSubject()
                : messageContent != null ? messageContent.getSubject() : null;
        // Only a present subject goes through formatSubject; with none, the subject stays null.
        subject = sourceSubject == null ? null : formatSubject(sourceSubject);
    }

    @Override
    protected void fillEditableBody() {
        NewMailParameters parameters = getParameters();
        // Body order: parameters first, then a draft's plain body, then the editable template.
        if (parameters.getBody() != null) {
            bodyText = parameters.getBody();
        } else if (getSendMessageType() == SendMessageType.DRAFT && messageContent != null) {
            bodyText = messageContent.getBodyPlain();
        } else {
            bodyText = getEditableBodyTemplate();
        }
        // subject is the field set by fillFields, so it holds the formatted subject only if
        // fillFields ran before this.
        fillBody(subject);
    }

    /**
     * Shows the body text; draftSubject is the subject the mail was filled with.
     */
    protected void fillBody(String draftSubject) {
        // A null body is shown as an empty string.
        setBodyText(bodyText == null ? "" : bodyText);
    }

    /**
     * The attachments of the loaded message, as files already on the server.
     */
    protected void restoreAttachments() {
        List<MailAttacheEntry> entries = new ArrayList<>();
        // Without a loaded source, or without attaches, an empty list is passed to setAttachments.
        if (mLoadedContent != null && mLoadedContent.getAttaches() != null) {
            for (Attach attach : mLoadedContent.getAttaches()) {
                entries.add(new MailAttacheEntryVirtual(attach));
            }
        }
        setAttachments(entries);
    }

    @Override
    protected SendMessageType getSendMessageType() {
        return getParameters().getSendMessageType();
    }

    protected String getSourceMessageId() {
        return getParameters().getSourceMessageId();
    }

    @Override
    protected String getSendingModeMessageId() {
        // The sending mode refers to the same source message the content is loaded from.
        return getSourceMessageId();
    }

    @Override
    protected MessageContent getMessageContent() {
        return messageContent;
    }

    /**
     * Loads the content of the message the new mail refers to.
     */
    private static class LoadSourceEvent extends FragmentAccessEvent<BaseNewMailFragment> {

        private static final long serialVersionUID = -4000419917549522567L;
        private final String mMessageId;
        private final String mAccount;
        private final SelectMailContent.ContentType mContentType;

        LoadSourceEvent(BaseNewMailFragment fragment, String messageId, String account, SelectMailContent.ContentType contentType) {
            super(fragment);
            mMessageId = messageId;
            mAccount = account;
            mContentType = contentType;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // The command is submitted through the data manager, and this event receives the
            // finished command in onComplete.
            getDataManagerOrThrow().submitRequest(new LoadSourceCommand(getAppContextOrThrow(),
                    getDataManagerOrThrow().getMailboxContext(), new SelectMailContent(getAppContextOrThrow(),
                    new SelectMailContent.Params(mMessageId, mAccount, mContentType))), this);
        }

        @Override
        public void onComplete(@NonNull BaseNewMailFragment fragment, Command command) {
            Object result = command.getResult();
            // Any result that is not message content, such as a status, reaches the fragment as
            // null.
            fragment.onSourceLoaded(result instanceof MailMessageContent ? (MailMessageContent) result : null);
        }
    }

    /**
     * The stored content of the message, or the server's when none is stored yet (a message that
     * was only read, or a draft opened from its folder); the result is the content or null.
     */
    private static class LoadSourceCommand extends CommandGroup {

        private final Context mContext;
        private final MailboxContext mMailbox;
        private final SelectMailContent mSelect;

        LoadSourceCommand(Context context, MailboxContext mailbox, SelectMailContent select) {
            mContext = context;
            mMailbox = mailbox;
            mSelect = select;
            // Only the database select is queued at first; the server load is added later, and
            // only if the select found nothing.
            addCommand(select);
        }

        @Override
        protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
            // Each command runs through the group first; its result then decides the next step.
            R result = super.onExecuteCommand(command, context);
            if (command == mSelect) {
                // The item is taken from the database response; any other result counts as not
                // stored.
                Object item = result instanceof AsyncDbHandler.CommonResponse ? ((AsyncDbHandler.CommonResponse) result).getItem() : null;
                if (item instanceof MailMessageContent) {
                    setResult(item);
                } else {
                    // Queues the transport's content load for the same message id, so the group
                    // goes on to the server.
                    addCommand(mMailbox.getTransport().createLoadMessageContentCommand(mContext, mMailbox,
                            mSelect.getParams().getId(), RequestInitiator.STANDARD));
                }
            } else if (result instanceof CommandStatus.OK && ((CommandStatus.OK) result).getData() instanceof MailMessageContent) {
                setResult(((CommandStatus.OK) result).getData());
            }
            // The raw result is returned unchanged to the group.
            return result;
        }
    }
}

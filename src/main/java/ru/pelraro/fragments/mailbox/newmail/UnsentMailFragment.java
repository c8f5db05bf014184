/*
 * Reopens a queued unsent message for editing. initContent starts an asynchronous load of the
 * persisted send parameters by the id in the arguments. PersistParamsLoadEvent then routes the
 * result to onPersistParamsLoaded, which prepares the body factory and message content and calls
 * onContentReady. That method restores the draft body and switches state from EMPTY to FILLED. The
 * state survives recreation through the saved instance state, so persisted values are copied into
 * the editor fields only while it is still EMPTY. Sending removes the old queue entry under the
 * original id and queues the new parameters.
 */
package ru.pelraro.fragments.mailbox.newmail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.my.mail.R;

import java.util.Date;
import java.util.Locale;

import ru.pelraro.fragments.mailbox.AttachCollector;
import ru.pelraro.fragments.mailbox.MailWebViewClient;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCompleteCallback;
import ru.pelraro.mailbox.cmd.sendmessage.SelectSendMessagePersistParamsById;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageType;
import ru.pelraro.mailbox.cmd.server.MailCommandStatus;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AttachPersistInfo;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MessageContentEntityImpl;
import ru.pelraro.mailbox.content.SendMessagePersistParamsImpl;
import ru.pelraro.util.MessageNotifier;
import ru.pelraro.utils.address.AddressParser;

public class UnsentMailFragment extends NewMailFragment {

    private SendMessagePersistParamsImpl persistParams;
    /**
     * EMPTY until onContentReady finishes, then FILLED. It gates restoreFields, the "cancelled"
     * notice and isContentFilled.
     */
    private FragmentState state = FragmentState.EMPTY;
    private HtmlBodyFactory bodyFactory;
    private MessageContent messageContent;

    private enum FragmentState {
        FILLED, EMPTY
    }

    public static UnsentMailFragment newInstance(Bundle args) {
        UnsentMailFragment fragment = new UnsentMailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restoring FILLED after recreation keeps restoreFields from overwriting the user's
            // edits with persisted values, and stops the "cancelled" notice from showing again.
            state = (FragmentState) savedInstanceState.getSerializable("current_state");
        }
    }

    @Override
    @Nullable
    protected String getAccountName() {
        return getArguments().getString("account");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("current_state", state);
    }

    @Override
    protected void initContent(Bundle bundle) {
        // The null check means parameters already held by this instance are not reloaded. The load
        // happens only when the arguments carry an id.
        if (getArguments().containsKey("send_mail_persist_params_id") && persistParams == null) {
            long persistParamsId = getPersistParamsId();
            runAccessEvent(new PersistParamsLoadEvent(this, persistParamsId));
        }
    }

    private long getPersistParamsId() {
        return getArguments().getLong("send_mail_persist_params_id");
    }

    @Override
    protected boolean isContentFilled() {
        return state == FragmentState.FILLED;
    }

    @Override
    protected ContentBlockState getInitialContentBlockState() {
        return ContentBlockState.EMPTY_CONTENT;
    }

    /**
     * This requires linked attach metadata. Null fails fast instead of building a body without it.
     */
    @Override
    protected void fillEditableBody() {
        if (persistParams.getLinkedAttachMetadata() == null) {
            throw new IllegalStateException("Attempt to edit mail with null attach data");
        }
        String linkedAttachMetadata = persistParams.getLinkedAttachMetadata();
        // "<br>" is turned into newlines only for the plain editable body. restoreDraftContent
        // passes the raw metadata to the HTML path.
        bodyEdit.setText(bodyFactory.toEditableBody(getContext(), getMessageContent(), bodyPlain, HtmlBodyFactory.AttachMetadata.of(linkedAttachMetadata.replace("<br>", "\n"))));
    }

    @Override
    protected void restoreFields() {
        if(state == FragmentState.EMPTY && persistParams != null) {
            toRecipients = AddressParser.parse(persistParams.getTo());
            ccRecipients = AddressParser.parse(persistParams.getCc());
            bccRecipients = AddressParser.parse(persistParams.getBcc());
            bodyPlain = persistParams.getMessageBodyPlain();
            subject = persistParams.getSubject();
            // getSendDate returns null when no send date is stored, so that case passes null.
            setSendDate(getSendDate());
            setAttachments(persistParams.createAttachmentsEditor().getAttachEntries());
        }
    }

    @Nullable
    private Date getSendDate() {
        // The stored value is in seconds. For example, 90 becomes new Date(90000). Zero or
        // negative means no date.
        long date = persistParams.getSendDate();
        return date > 0
                ? new Date(date * 1000) // stored in seconds, Date expects millis
                : null;
    }

    @Override
    public boolean isMailEmpty() {
        // The body counts as empty when it still equals the initial body text, so an untouched
        // generated body does not make the mail non-empty.
        return getAttachmentsHolder().getAttachEntries().isEmpty()
                && TextUtils.isEmpty(toEdit.getInputText())
                && TextUtils.isEmpty(ccEdit.getInputText())
                && TextUtils.isEmpty(bccEdit.getInputText())
                && bodyEdit.getText().toString().equals(getInitialBodyText())
                && subjectEdit.getText().length() == 0;
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        // The null check comes before the status lookup. Only INVALID_SEND_DATE gets special
        // handling here.
        if(persistParams.getErrorStatusId() != null && getErrorStatus() == MailCommandStatus.SimpleErrorStatusFactory.INVALID_SEND_DATE) {
            handleInvalidSendDate();
        }
        restoreDraftContent();
        // The state becomes FILLED only after the body is restored. The options menu is then
        // invalidated so items that depend on isContentFilled are rebuilt.
        state = FragmentState.FILLED;
        getActivity().invalidateOptionsMenu();
    }

    private void restoreDraftContent() {
        // Only the two existing forward/reply factories load a body into the content block.
        // EMPTY_CONTENT becomes CLOSED, and any other block state is kept. Every other factory
        // deletes the block.
        if (bodyFactory == HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_FORWARD
                || bodyFactory == HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_REPLY) {
            if(getContentBlockState() == ContentBlockState.EMPTY_CONTENT) {
                setContentBlockState(ContentBlockState.CLOSED);
            }

            HtmlBodyFactory.AttachMetadata attachMetadata = HtmlBodyFactory.AttachMetadata.of(persistParams.getLinkedAttachMetadata());
            loadBody(bodyFactory, HtmlBodyFactory.BodyContent.empty(), attachMetadata, getMessageContent());
        } else {
            setContentBlockState(ContentBlockState.DELETED);
        }
    }

    @Override
    protected String getLinkedAttachMetadata() {
        return persistParams.getLinkedAttachMetadata();
    }

    @Override
    protected boolean hasInlineAttaches() {
        return persistParams.isHasInlineAttaches();
    }

    @Override
    protected MessageContent getMessageContent() {
        return messageContent;
    }

    private void initBodyFactory() {
        bodyFactory = HtmlBodyFactory.get(persistParams.getHtmlBodyFactory());
    }

    private void initMessageContent() {
        messageContent = MessageContentEntityImpl.from(persistParams);
    }

    @NonNull
    @Override
    protected HtmlBodyFactory getBodyFactory() {
        // This resolves the factory from persistParams on each call instead of returning the
        // bodyFactory field, so it needs persistParams to be loaded.
        return HtmlBodyFactory.get(persistParams.getHtmlBodyFactory());
    }

    @Override
    protected MailWebViewClient.AttachSource createAttachSource() {
        return new AttachCollector(getAttachmentsHolder());
    }

    private MailCommandStatus.SimpleErrorStatusFactory getErrorStatus() {
        return MailCommandStatus.SimpleErrorStatusFactory.get(persistParams.getErrorStatusId());
    }

    @Override
    public String getBodyHtml(HtmlBodyFactory.BodyContent content) {
        Context applicationContext = getContext().getApplicationContext();
        // The HTML is built with the application context, the account name, the default locale and
        // the raw linked attach metadata.
        return getBodyFactory().getBodyHtml(applicationContext, content, getAccountName(), Locale.getDefault(), getMessageContent(), HtmlBodyFactory.AttachMetadata.of(getLinkedAttachMetadata()));
    }

    @Override protected void setBodyText(String text) {
        bodyEdit.setText(text);
    }

    @Override
    protected void queueForSending(SendMessagePersistParamsImpl params, CommandCompleteCallback callback) {
        // Deletes the queued entry under the id from the arguments and adds the new params in the
        // same dataManager call. The outcome is reported through the callback.
        dataManager.deleteAndAddMessageToQueueForSending(getPersistParamsId(), params, callback);
    }

    /**
     * Being a static nested class, it holds no implicit reference to the fragment. The fragment is
     * handed to onComplete instead.
     */
    private static class PersistParamsLoadEvent extends FragmentAccessEvent<UnsentMailFragment> {
        private long mPersistParamsId;

        PersistParamsLoadEvent(UnsentMailFragment fragment, long persistParamsId) {
            super(fragment);
            mPersistParamsId = persistParamsId;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // Passing this as the callback sends the finished command back to onComplete.
            getDataManagerOrThrow().getSendMessagePersistParams(mPersistParamsId, this);
        }

        @Override
        public void onComplete(@NonNull UnsentMailFragment fragment, Command command) {
            // Commands of any other type are ignored.
            if (command instanceof SelectSendMessagePersistParamsById) {
                fragment.onPersistParamsLoaded((SelectSendMessagePersistParamsById) command);
            }
        }
    }

    private void onPersistParamsLoaded(SelectSendMessagePersistParamsById command) {
        // A null result takes the else branch below, which does not fill the editor.
        persistParams = (SendMessagePersistParamsImpl) command.getResult().getObj();
        if (persistParams != null) {
            // These run before onContentReady, because the attach state, body factory and message
            // content must all be set first.
            resetAttachInfos();
            initBodyFactory();
            initMessageContent();
            // The notice appears only on the first fill, not after a recreation that restored
            // FILLED.
            if (state == FragmentState.EMPTY) {
                showMessage(R.string.send_message_was_cancelled);
            }
            onContentReady();
        } else {
            String account = getArguments().getString("account");
            // With no account argument nothing happens, and persistParams stays null.
            if (!TextUtils.isEmpty(account)) {
                showMessage(R.string.message_sent);
                Intent intent = new Intent();
                intent.setAction(getString(R.string.action_open_messages_folder));
                intent.putExtra("account", account);
                intent.putExtra("folder_id", 500000L);
                // The folder activity opens with NEW_TASK and CLEAR_TOP, and this activity is then
                // finished.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            }
        }
    }

    private void showMessage(int resId) {
        MessageNotifier
                .from(getContext()).createBuilder().info().message(resId).fragment(this).show();
    }

    /**
     * Each persisted attachment's scale factor is reset to 1 and its scaled size to 0.
     */
    private void resetAttachInfos() {
        for (AttachPersistInfo info : persistParams.getAttachInfos()) {
            info.setScaleFactor(1);
            info.setScaledSize(0);
        }
    }

    @Override
    protected SendMessageType getSendMessageType() {
        // Falls back to the superclass until the parameters have loaded.
        return persistParams != null ? persistParams.getSendMessageType() : super.getSendMessageType();
    }

    @Override
    protected String getSendingModeMessageId() {
        // The same fallback applies before the load completes.
        return persistParams != null ? persistParams.getSendingModeMessageId() : super.getSendingModeMessageId();
    }
}

/*
 * The base compose screen, which subclasses specialise through hooks. initContent starts loading,
 * then onContentReady runs restoreFields, onFieldsRestored and fillEditableBody, and the body as
 * first shown is kept so that an untouched mail counts as empty. The quoted original is shown in a
 * WebView content block, and the block's state decides both its visibility and which body factory
 * builds the sent HTML. Each attachment change replaces the AttachmentsEditor with a new one. The
 * block state, send date, attachment state and initial body survive recreation through the saved
 * instance state. Sending validates the mail, builds SendMessagePersistParamsImpl from the views,
 * queues it and closes the activity.
 */
package ru.pelraro.fragments.mailbox.newmail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.my.mail.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.pelraro.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.fragments.ShowCounterFactory;
import ru.pelraro.fragments.adapter.AddressbookAdapter;
import ru.pelraro.fragments.adapter.AttachmentsEditor;
import ru.pelraro.fragments.mailbox.AttachCollector;
import ru.pelraro.fragments.mailbox.MailWebViewClient;
import ru.pelraro.fragments.mailbox.PermissionCheckEvent;
import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.mailbox.addressbook.AddressBookAdapter;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCompleteCallback;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageReason;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageState;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageType;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailAttacheEntry;
import ru.pelraro.mailbox.content.MailAttacheEntryLocalFile;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.SendMessagePersistParamsImpl;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mediabrowser.MediaBrowserActivity;
import ru.pelraro.registration.validator.UserDataValidator;
import ru.pelraro.ui.AddressBookActivity;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.uikit.dialog.MailAlertDialog;
import ru.pelraro.util.BaseAppReporter;
import ru.pelraro.utils.address.AddressEntry;
import ru.pelraro.utils.address.AddressParser;

/**
 * Writes a new mail: recipients, subject, text, attachments and, for replies and forwards, the
 * quoted original in a content block. Sending checks the recipients, the connection and a
 * scheduled date, then puts the mail in the send queue; closing a non-empty mail offers a draft.
 */
public class NewMailFragment extends AbstractWebViewHandlerFragment implements NewMailHeaderView.ExpandListener {

    /**
     * These keys are written by onSaveInstanceState and read back by onCreate, so the two must use
     * the same keys.
     */
    private static final String STATE_CONTENT_BLOCK = "content_block_state";
    private static final String STATE_SEND_DATE = "send_date";
    private static final String STATE_ATTACHMENTS = "attachments";
    private static final String STATE_INITIAL_BODY = "initial_body";

    /**
     * The host of the compose screen.
     */
    public interface NewMailFragmentCallbacks {
        /**
         * Called in place of finish when a send has been queued, so the host closes the screen
         * itself.
         */
        void finishAfterInterstitial();
    }

    /**
     * The block that quotes the original message: none yet, loaded but collapsed, or removed.
     */
    public enum ContentBlockState {
        /**
         * Only CLOSED shows the block. DELETED also makes getBodyHtml leave the original out of
         * the sent body.
         */
        EMPTY_CONTENT, CLOSED, DELETED
    }

    protected CompoundLetterView toEdit;
    protected CompoundLetterView ccEdit;
    protected CompoundLetterView bccEdit;
    protected EditText subjectEdit;
    protected EditText bodyEdit;
    /**
     * restoreFields in a subclass sets these, and onFieldsRestored passes them unchanged to the
     * views, null arrays included.
     */
    protected AddressEntry[] toRecipients;
    protected AddressEntry[] ccRecipients;
    protected AddressEntry[] bccRecipients;
    protected String subject;
    /**
     * When non-null, this becomes the starting body in place of the signature template.
     */
    protected String bodyPlain;
    protected CommonDataManager dataManager;

    private NewMailHeaderView mHeaderView;
    private View mContentBlock;
    private WebView mContentView;
    private LinearLayout mAttachmentsView;
    private ContentBlockState mContentBlockState;
    private Date mSendDate;
    /**
     * Starts as an editor with every list empty, so the attachment code never meets a null editor.
     */
    private AttachmentsEditor mAttachments = emptyEditor();
    /**
     * The recipients field the contact picked in the address book goes to.
     */
    private int mContactField = R.id.to;
    /**
     * Holds the body text right after filling. isMailEmpty compares against it, so a body holding
     * only the template or signature still counts as empty.
     */
    private String mInitialBodyText = "";

    private static AttachmentsEditor emptyEditor() {
        List<MailAttacheEntry> none = Collections.emptyList();
        // The State takes seven lists, in the order addAttachment's getters name them: initial
        // entries, removed indexes, added, removed, descriptions existing on the server, inline
        // attachments and attach moneys.
        return new AttachmentsEditor(new AttachmentsEditor.State(none, Collections.<Integer>emptyList(), none, none, none,
                none, Collections.<ru.pelraro.mailbox.content.AttachMoney>emptyList()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = CommonDataManager.from(getContext());
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            // Restored values win over the defaults.
            mContentBlockState = (ContentBlockState) savedInstanceState.getSerializable(STATE_CONTENT_BLOCK);
            mSendDate = (Date) savedInstanceState.getSerializable(STATE_SEND_DATE);
            AttachmentsEditor.State state = (AttachmentsEditor.State) savedInstanceState.getSerializable(STATE_ATTACHMENTS);
            // If no attachment state was saved, the empty editor is kept.
            if (state != null) {
                mAttachments = new AttachmentsEditor(state);
            }
            mInitialBodyText = savedInstanceState.getString(STATE_INITIAL_BODY, "");
        }
        // Runs after the restore, so the subclass's initial state applies only to a fresh screen
        // or when no state was saved.
        if (mContentBlockState == null) {
            mContentBlockState = getInitialContentBlockState();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_CONTENT_BLOCK, mContentBlockState);
        outState.putSerializable(STATE_SEND_DATE, mSendDate);
        outState.putSerializable(STATE_ATTACHMENTS, mAttachments.getState());
        outState.putString(STATE_INITIAL_BODY, mInitialBodyText);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.new_mail_fragment, container, false);
        mHeaderView = (NewMailHeaderView) root.findViewById(R.id.new_mail_header);
        mHeaderView.setFirstViewId(R.id.to);
        mHeaderView.setSecondViewId(R.id.cc);
        mHeaderView.setThirdViewId(R.id.bcc);
        mHeaderView.setLastViewId(R.id.cc_bcc);
        mHeaderView.setToggleViewId(R.id.cc_bcc_labels);
        mHeaderView.bindViews();
        mHeaderView.setListener(this);
        toEdit = (CompoundLetterView) root.findViewById(R.id.to);
        ccEdit = (CompoundLetterView) root.findViewById(R.id.cc);
        bccEdit = (CompoundLetterView) root.findViewById(R.id.bcc);
        CompoundLetterListener letterListener = new CompoundLetterListener(this);
        // Each field gets its own suggestions adapter, but all three share one letter listener.
        for (final CompoundLetterView view : Arrays.asList(toEdit, ccEdit, bccEdit)) {
            view.setCompoundLetterListener(letterListener);
            AddressBookAdapter suggestions = AddressbookAdapter.createAdapter(getActivity(),
                    ShowCounterFactory.create(getActivity()), getAccountName());
            suggestions.setLogin(getAccountName());
            view.setAddressBookAdapter(suggestions);
            view.setOnAddressBookClickListener(new CompoundLetterView.OnAddressBookClickListener() {
                @Override
                public void onAddressBookClick() {
                    // Recorded before the address book opens so that handleActivityResult adds the
                    // contact to this field. The value is not part of the saved state, so after
                    // recreation a picked contact goes to the To field.
                    mContactField = view.getId();
                    startActivityWithCode(new Intent(getActivity(), AddressBookActivity.class), RequestCode.ADD_ADDRESS);
                }
            });
        }
        subjectEdit = (EditText) root.findViewById(R.id.subject);
        bodyEdit = (EditText) root.findViewById(R.id.body);
        mContentBlock = root.findViewById(R.id.content_block);
        mContentView = (WebView) root.findViewById(R.id.content_webview);
        mAttachmentsView = (LinearLayout) root.findViewById(R.id.attachments_list);
        root.findViewById(R.id.content_block_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setContentBlockState(ContentBlockState.DELETED);
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (toEdit == null) {
            // the content view could not be made; the screen closes on resume
            return;
        }
        // Only a fresh screen syncs contacts and loads content. After recreation the fields are
        // not refilled; only the block visibility is applied again.
        if (savedInstanceState == null) {
            // the suggestions come from the address book: it is brought up to date
            dataManager.requestUrgentSync("com.my.mailbox.contacts");
            initContent(getArguments());
        } else {
            applyContentBlockState();
        }
        // Runs in both cases, because the attachment list view is created anew after every
        // recreation.
        showAttachments();
    }

    /**
     * Starts loading what the mail is made from; the plain new mail has nothing to load.
     */
    protected void initContent(Bundle bundle) {
        // The plain mail has nothing to wait for, so it calls onContentReady straight away.
        onContentReady();
    }

    /**
     * The content is there: the fields are filled, unless they were filled before.
     */
    protected void onContentReady() {
        // This guard lets overriders avoid overwriting what the user typed. The base always
        // returns false, so here the fields are refilled every time this runs.
        if (!isContentFilled()) {
            restoreFields();
            onFieldsRestored();
            fillEditableBody();
            // Captured after fillEditableBody, so it holds exactly the template or restored body
            // that is shown.
            mInitialBodyText = bodyEdit.getText().toString();
        }
        // Runs even when the content was already filled, so the block visibility follows the
        // current state.
        applyContentBlockState();
    }

    protected boolean isContentFilled() {
        return false;
    }

    protected ContentBlockState getInitialContentBlockState() {
        // A plain new mail has no original, so the block starts hidden and the sent body uses the
        // DELETE factory.
        return ContentBlockState.DELETED;
    }

    /**
     * Sets the recipients, subject and text fields the views are filled from.
     */
    protected void restoreFields() {
    }

    /**
     * Puts the restored fields into the views.
     */
    protected void onFieldsRestored() {
        toEdit.setRecipients(toRecipients);
        ccEdit.setRecipients(ccRecipients);
        bccEdit.setRecipients(bccRecipients);
        // A null subject leaves whatever the field already holds.
        if (subject != null) {
            subjectEdit.setText(subject);
        }
        // This can only expand the Cc/Bcc section; it never collapses it.
        updateBccVisibility();
    }

    protected void fillEditableBody() {
        // A restored plain body wins; otherwise the template is used, which subclasses such as the
        // feedback mail replace.
        setBodyText(bodyPlain != null ? bodyPlain : getEditableBodyTemplate());
    }

    protected void setBodyText(String text) {
        bodyEdit.setText(text);
    }

    /**
     * The text a new mail starts with: room to write, then the signature.
     */
    protected String getEditableBodyTemplate() {
        // The account's own signature is tried first, then the app-wide default. For example, a
        // signature Best gives "\n\n--\nBest", so the cursor starts on an empty line above the
        // separator.
        String signature = BaseSettingsActivity.getAccountSubscription(getContext(), getAccountName());
        if (TextUtils.isEmpty(signature)) {
            signature = BaseSettingsActivity.getDefaultSubscription(getContext());
        }
        // If neither signature is set, the body starts empty.
        return TextUtils.isEmpty(signature) ? "" : "\n\n--\n" + signature;
    }

    protected String getInitialBodyText() {
        return mInitialBodyText;
    }

    /**
     * Shows Cc and Bcc when either holds an address.
     */
    protected void updateBccVisibility() {
        // Reads the restored arrays, not the views, so it reflects what restoreFields set.
        boolean hasCopies = (ccRecipients != null && ccRecipients.length > 0) || (bccRecipients != null && bccRecipients.length > 0);
        if (hasCopies) {
            mHeaderView.setExpanded(true);
        }
    }

    @Override
    public void onExpandedChanged(boolean expanded) {
    }

    @Nullable
    protected String getAccountName() {
        MailboxProfile profile = dataManager.getMailboxContext().getProfile();
        // Null when no profile is loaded. The null is passed unchanged to the suggestion adapters,
        // the signature lookup and the send parameters.
        return profile == null ? null : profile.getLogin();
    }

    protected void runAccessEvent(FragmentAccessEvent<?> event) {
        // The attach menu items go through here, so PickAttachmentsEvent's permission check runs
        // before a picker opens.
        onAccessEvent(event);
    }

    // --- the quoted original ---

    public ContentBlockState getContentBlockState() {
        return mContentBlockState;
    }

    public void setContentBlockState(ContentBlockState state) {
        mContentBlockState = state;
        // Before the views exist, the state is only stored; onActivityCreated or onContentReady
        // applies it later.
        applyContentBlockState();
    }

    private void applyContentBlockState() {
        if (mContentBlock != null) {
            // GONE rather than INVISIBLE, so an empty or deleted block takes up no space.
            mContentBlock.setVisibility(mContentBlockState == ContentBlockState.CLOSED ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the original message in the content block, as the body factory quotes it.
     */
    protected void loadBody(HtmlBodyFactory factory, HtmlBodyFactory.BodyContent body,
                            HtmlBodyFactory.AttachMetadata attachMetadata, MessageContent content) {
        // Without an original or a WebView the call is dropped and not retried.
        if (content == null || mContentView == null) {
            return;
        }
        attachWebViewClient(mContentView, content, createAttachSource());
        // A factory without a header factory quotes with DEFAULT, which means no header lines.
        String html = HtmlBodyFactory.getWebViewBody(content, getContext(), factory.getHeaderFactory() == null
                ? HeaderFactory.DEFAULT : factory.getHeaderFactory());
        // The linked attachment list is appended after a <br> only when its text form is
        // non-empty.
        if (attachMetadata != null && !TextUtils.isEmpty(attachMetadata.toString())) {
            html += "<br>" + attachMetadata;
        }
        // With a null base URL, relative links in the quoted HTML have nothing to resolve against.
        mContentView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        applyContentBlockState();
    }

    protected MailWebViewClient.AttachSource createAttachSource() {
        return new AttachCollector(getAttachmentsHolder());
    }

    @Nullable
    protected MessageContent getMessageContent() {
        // Null here, which makes getBodyHtml use the DELETE factory and createSendParams skip all
        // the linked fields.
        return null;
    }

    @NonNull
    protected HtmlBodyFactory getBodyFactory() {
        return HtmlBodyFactory.NEW_MAIL_FRAGMENT;
    }

    protected String getLinkedAttachMetadata() {
        return "";
    }

    protected boolean hasInlineAttaches() {
        return false;
    }

    /**
     * The HTML body that is sent: the text, plus the quoted original unless its block was removed
     * or the original is not loaded.
     */
    public String getBodyHtml(HtmlBodyFactory.BodyContent content) {
        // For example, a forward whose block was deleted switches to the DELETE factory. With the
        // block CLOSED or still EMPTY_CONTENT and an original present, the subclass factory is
        // used.
        HtmlBodyFactory factory = mContentBlockState == ContentBlockState.DELETED || getMessageContent() == null
                ? HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_DELETE : getBodyFactory();
        return factory.getBodyHtml(getContext().getApplicationContext(), content, getAccountName(), Locale.getDefault(),
                getMessageContent(), HtmlBodyFactory.AttachMetadata.of(getLinkedAttachMetadata()));
    }

    // --- attachments ---

    public AttachmentsEditor getAttachmentsHolder() {
        // Both getters return the same editor. Callers must fetch it again after any change,
        // because every change installs a new editor.
        return mAttachments;
    }

    public AttachmentsEditor getAttachmentsController() {
        return mAttachments;
    }

    protected void setAttachments(List<MailAttacheEntry> attachments) {
        List<MailAttacheEntry> none = Collections.emptyList();
        AttachmentsEditor.State old = mAttachments.getState();
        // Replaces the whole list. Removals, additions and inline entries are reset, and only the
        // attach moneys carry over.
        mAttachments = new AttachmentsEditor(new AttachmentsEditor.State(attachments, Collections.<Integer>emptyList(),
                none, none, none, none, old.getAttachMoneys()));
        showAttachments();
    }

    protected void addAttachment(MailAttacheEntry entry) {
        AttachmentsEditor.State old = mAttachments.getState();
        // A new list is built from the old state's added list, and every other part of the state
        // is carried over unchanged.
        List<MailAttacheEntry> added = new ArrayList<>(old.getAddedAttachments());
        added.add(entry);
        mAttachments = new AttachmentsEditor(new AttachmentsEditor.State(old.getInitialAttacheEntries(),
                old.getRemovedAttachedFileIndexes(), added, old.getRemovedAttachments(),
                old.getAttachmentDescriptionsExistingOnServer(), old.getInlineAttachments(), old.getAttachMoneys()));
        showAttachments();
    }

    protected void addAttachment(Uri uri) {
        // Only file URIs get a size, read from disk. Other schemes are recorded with size 0, and
        // File.length also gives 0 for a file that does not exist.
        long size = "file".equals(uri.getScheme()) ? new File(uri.getPath()).length() : 0;
        // The last path segment becomes the display name.
        addAttachment(new MailAttacheEntryLocalFile(size, uri.getLastPathSegment(), uri));
    }

    /**
     * Whether a saved mail keeps its attachments.
     */
    protected boolean canSaveAttachments() {
        // Consulted only for drafts, because a real send always keeps the attachment state.
        return true;
    }

    private void showAttachments() {
        // There is no list view before createContentView has run or while the fragment is
        // detached; onActivityCreated rebuilds the list later.
        if (mAttachmentsView == null || getActivity() == null) {
            return;
        }
        // The list is rebuilt from scratch each time, so the rows always match getAttachEntries in
        // order.
        mAttachmentsView.removeAllViews();
        for (MailAttacheEntry entry : mAttachments.getAttachEntries()) {
            TextView view = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.mailview_attach_item, mAttachmentsView, false);
            view.setText(entry.getDisplayName());
            mAttachmentsView.addView(view);
        }
    }

    // --- scheduled send ---

    protected void setSendDate(@Nullable Date sendDate) {
        mSendDate = sendDate;
    }

    /**
     * The server refused the scheduled date: the user is told, and the mail goes without it.
     */
    protected void handleInvalidSendDate() {
        setSendDate(null);
        Toast.makeText(getActivity(), R.string.send_date_incorrect, Toast.LENGTH_LONG).show();
    }

    /**
     * A date range picked in a dialog schedules the mail for its start.
     */
    public void applyDateRange(Date start, Date end, String serverId) {
        // Only the start is used; end and serverId have no effect on the mail.
        setSendDate(start);
    }

    /**
     * A mail being written has no search; the query of a search dialog does not apply to it.
     */
    public void setSearchQuery(String query) {
    }

    /**
     * As {@link #setSearchQuery}: no search folder applies to a mail being written.
     */
    public void setSearchFolder(String folder) {
    }

    /**
     * A mail being written keeps no folder periods.
     */
    public boolean checkPeriod(String folder, BaseAppReporter.Period period) {
        return false;
    }

    // --- the message to send ---

    protected SendMessageType getSendMessageType() {
        return SendMessageType.NEW_MAIL;
    }

    protected String getSendingModeMessageId() {
        // Null for a new mail; createSendParams stores it in the send parameters.
        return null;
    }

    protected String formatSubject(String text) {
        // Returned unchanged here; the forward adds its prefix.
        return text;
    }

    public boolean isMailEmpty() {
        // Every condition must hold: no attachments, nothing typed or chipped in To, no Cc or Bcc
        // chips, a body still equal to its initial text, and an empty subject. Typed text that is
        // not yet a chip counts only in the To field.
        return getAttachmentsHolder().getAttachEntries().isEmpty()
                && TextUtils.isEmpty(toEdit.getInputText()) && toEdit.getLetterCount() == 0
                && ccEdit.getLetterCount() == 0 && bccEdit.getLetterCount() == 0
                && bodyEdit.getText().toString().equals(getInitialBodyText())
                && subjectEdit.getText().length() == 0;
    }

    public boolean canClose() {
        // The base lets only an empty mail close without asking.
        return isMailEmpty();
    }

    public boolean canCloseImmediately() {
        return canClose();
    }

    /**
     * Back on a mail with content: save it as a draft or drop it.
     */
    public void onCloseRequested() {
        new MailAlertDialog.Builder(getActivity())
                .setMessage(R.string.save_draft_question)
                .setPositiveButton(R.string.save_draft, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A draft goes through the same queue as a send, and queue then finishes
                        // the activity.
                        queue(SendMessageReason.SAVE_DRAFT);
                    }
                })
                .setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Discard finishes the activity without writing anything.
                        getActivity().finish();
                    }
                })
                .show();
    }

    private List<AddressEntry> recipients(CompoundLetterView view) {
        return view.getRecipients();
    }

    /**
     * Checks the mail and puts it in the send queue.
     */
    public void send() {
        // The recipients are read here for validation; createSendParams reads the views again.
        RecipientLists recipients = new RecipientLists(recipients(toEdit), recipients(ccEdit), recipients(bccEdit));
        // Checks run in order and stop at the first failure, each showing its own toast:
        // recipients first, then the connection, then the send date.
        if (!isValid(new RecipientsValidator(), recipients) || !isValid(new InternetConnectionValidator(getContext()), null)) {
            return;
        }
        // The date is checked, in milliseconds, only when a send is scheduled.
        if (mSendDate != null && !isValid(new SendDateValidator(getContext()), mSendDate.getTime())) {
            return;
        }
        queue(SendMessageReason.SEND);
    }

    /**
     * Any result other than OkResult counts as a failure: its message is shown and false is
     * returned.
     */
    private <T> boolean isValid(UserDataValidator<T> validator, T data) {
        UserDataValidator.Result result = validator.getValidationResult(data);
        if (result instanceof UserDataValidator.OkResult) {
            return true;
        }
        Toast.makeText(getActivity(), result.getErrorMessage(getActivity()), Toast.LENGTH_LONG).show();
        return false;
    }

    private void queue(final SendMessageReason reason) {
        SendMessagePersistParamsImpl params = createSendParams(reason);
        // The completion callback does nothing, and the screen closes right after queuing without
        // waiting for the command.
        queueForSending(params, new CommandCompleteCallback() {
            @Override
            public void onCommandComplete(Command<?, ?> command) {
            }
        });
        Activity activity = getActivity();
        // After a send, a host implementing NewMailFragmentCallbacks closes the screen itself.
        // Drafts, and hosts without the interface, just finish, and a detached fragment does
        // nothing.
        if (reason == SendMessageReason.SEND && activity instanceof NewMailFragmentCallbacks) {
            ((NewMailFragmentCallbacks) activity).finishAfterInterstitial();
        } else if (activity != null) {
            activity.finish();
        }
    }

    protected SendMessagePersistParamsImpl createSendParams(SendMessageReason reason) {
        SendMessagePersistParamsImpl params = SendMessagePersistParamsImpl.createInstance();
        String account = getAccountName();
        params.setLogin(account);
        // The account login is used both as the login and as the sender.
        params.setFrom(account);
        params.setTo(join(recipients(toEdit)));
        params.setCc(join(recipients(ccEdit)));
        params.setBcc(join(recipients(bccEdit)));
        params.setSubject(subjectEdit.getText().toString());
        String body = bodyEdit.getText().toString();
        params.setMessageBodyPlain(body);
        // The same plain text also feeds the HTML body, which getBodyHtml builds for the current
        // block state.
        params.setMessageBodyHtml(getBodyHtml(HtmlBodyFactory.BodyContent.of(body)));
        params.setSendMessageType(getSendMessageType());
        params.setSendMessageReason(reason);
        params.setState(SendMessageState.PENDING);
        params.setSendingModeMessageId(getSendingModeMessageId());
        params.setHtmlBodyFactory(getBodyFactory().name());
        params.setHasInlineAttaches(hasInlineAttaches());
        // Milliseconds become whole seconds by integer division, and 0 means no schedule; for
        // example, 90500 ms becomes 90.
        params.setSendDate(mSendDate == null ? 0 : mSendDate.getTime() / 1000);
        MessageContent content = getMessageContent();
        // Replies and forwards copy the original's fields into the parameters, while a new mail
        // leaves them unset.
        if (content != null) {
            params.setLinkedFrom(content.getFrom());
            params.setLinkedFromFull(content.getFromFull());
            params.setLinkedTo(content.getTo());
            params.setLinkedCc(content.getCC());
            params.setLinkedBcc(content.getBcc());
            params.setLinkedSubject(content.getSubject());
            params.setLinkedDate(content.getFullDate());
            params.setLinkedHtmlBody(content.getBodyHTML());
            params.setLinkedHtmlBodyPlain(content.getBodyPlain());
        }
        params.setLinkedAttachMetadata(getLinkedAttachMetadata());
        // A send always carries the attachment state; a draft carries it only when
        // canSaveAttachments allows.
        if (reason == SendMessageReason.SEND || canSaveAttachments()) {
            params.saveAttachmentsEditorState(mAttachments.getState());
        }
        return params;
    }

    private static String join(List<AddressEntry> entries) {
        List<String> parts = new ArrayList<>();
        for (AddressEntry entry : entries) {
            // Each entry's toString is joined with a comma and a space; for example, entries x and
            // y give "x, y", and an empty field gives an empty string.
            parts.add(entry.toString());
        }
        return TextUtils.join(", ", parts);
    }

    protected void queueForSending(SendMessagePersistParamsImpl params, CommandCompleteCallback callback) {
        // The base hands the parameters and callback to the data manager; subclasses can override
        // this step.
        dataManager.addMessageToQueueForSending(params, callback);
    }

    // --- menu ---

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.new_mail, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_send) {
            send();
            return true;
        } else if (item.getItemId() == R.id.action_attach) {
            // The attach items go through runAccessEvent, so the permission check comes before the
            // picker.
            runAccessEvent(new PickAttachmentsEvent(this, MailFileBrowserActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_attach_photo) {
            runAccessEvent(new PickAttachmentsEvent(this, MediaBrowserActivity.class));
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // Home acts like back, so the host decides whether the screen closes.
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handleActivityResult(RequestCode requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode.ATTACH_FILE && resultCode == Activity.RESULT_OK && data != null) {
            // the pickers answer with all the picked files in EXTRA_STREAM, the first one as the data
            ArrayList<Uri> picked = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // Falls back to the single data URI when no EXTRA_STREAM list came back; null URIs are
            // skipped.
            for (Uri uri : picked != null ? picked : Collections.singletonList(data.getData())) {
                if (uri != null) {
                    addAttachment(uri);
                }
            }
        } else if (requestCode == RequestCode.ADD_ADDRESS && resultCode == Activity.RESULT_OK && data != null
                && !TextUtils.isEmpty(data.getStringExtra("contact_email")) && getView() != null) {
            // The contact must have a non-empty e-mail and the view must still exist; the target
            // field is the one recorded when the address book was opened.
            CompoundLetterView field = (CompoundLetterView) getView().findViewById(mContactField);
            // The name and e-mail arrive separately, so the two-argument constructor skips address
            // parsing.
            field.addLetter(new MailItem2(data.getStringExtra("contact_display_name"), data.getStringExtra("contact_email")));
        }
    }

    /**
     * Opens one of the app's file pickers, which need the storage permission: it is asked for
     * first when missing.
     */
    private static class PickAttachmentsEvent extends PermissionCheckEvent<NewMailFragment> {

        private static final long serialVersionUID = 3184735116927342405L;
        /**
         * Every picker is started with the same ATTACH_FILE code and with multiple selection
         * allowed.
         */
        private final Class<? extends Activity> mPicker;

        PickAttachmentsEvent(NewMailFragment fragment, Class<? extends Activity> picker) {
            super(fragment);
            mPicker = picker;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // The superclass check runs first; if it throws, no picker opens.
            super.access(holder);
            NewMailFragment fragment = getFragmentOrThrow();
            fragment.startActivityWithCode(new Intent(fragment.getActivity(), mPicker)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), RequestCode.ATTACH_FILE);
            // Completion is signalled as soon as the picker starts, not when it returns; the
            // result arrives in handleActivityResult.
            onEventComplete();
        }
    }
}

/*
 * Displays one opened message. newInstance picks the sent-folder subclass by folder id and stores
 * the HeaderInfo in the arguments; createContentView builds the header, the web view with its two
 * JavaScript bridges, the attachment strip and the footer, and onActivityCreated starts
 * LoadContentEvent. LoadContentCommand fetches the content through the transport and then runs the
 * body step; onContentLoaded renders the body, fills attachments, footer and header, and marks the
 * message read. Menu items open compose screens or start move and spam dialogs, whose results come
 * back to handleActivityResult, which hands the undo to the calling list and finishes. Data-layer
 * work runs in serializable FragmentAccessEvent classes that call back into the fragment.
 */
package ru.pelraro.fragments.mailbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.my.mail.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.pelraro.AbstractRepository;
import ru.pelraro.ctrl.dialogs.EntityAction;
import ru.pelraro.ctrl.dialogs.MarkSpamUndoDialog;
import ru.pelraro.ctrl.dialogs.MoveCompleteDialog;
import ru.pelraro.ctrl.dialogs.MoveUndoDialog;
import ru.pelraro.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.fragments.adapter.AdapterItem;
import ru.pelraro.fragments.adapter.AttachMoneyCanceller;
import ru.pelraro.fragments.adapter.ClickableAttachAdapter;
import ru.pelraro.fragments.mailbox.newmail.MessageContent;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.cmd.SyncUnsubscribeMessageRequest;
import ru.pelraro.mailbox.cmd.UndoCallback;
import ru.pelraro.mailbox.cmd.Undoable;
import ru.pelraro.mailbox.cmd.database.LoadMailBodyCommand;
import ru.pelraro.mailbox.cmd.server.AddContactCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageType;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.Detachable;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailAttacheMoney;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailInfo;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MessageContentEntityImpl;
import ru.pelraro.mailbox.content.MoneyToViewModelConverter;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.share.MailFileProvider;
import ru.pelraro.share.NewMailParameters;
import ru.pelraro.sound.Sound;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.writemail.ForwardActivity;
import ru.pelraro.ui.writemail.RedirectActivity;
import ru.pelraro.ui.writemail.ReplyActivity;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.util.DetachableRegistry;
import ru.pelraro.util.RelativeDateFormatter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * Shows one message: header, body rendered in a web view (with its cid: images and the renderer
 * script), attachments and the footer; reply, forward, delete and spam from its menu.
 */
@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements RenderStatusListener,
        SubmitHandlerListener, FooterContainer.FooterHost, MailFooterState.FooterActions {

    private static final Log LOG = Log.getLog(MailViewFragment.class);
    public static final String EXTRA_HEADER_INFO = "extra_mail_header_info";

    /**
     * Read from the arguments in onCreate; when null, refreshHeader draws nothing and no content
     * is loaded.
     */
    private HeaderInfo<?> mHeaderInfo;
    /**
     * Null until onContentLoaded; the footer, the share item, compose and the footer actions all
     * wait for it.
     */
    private MailMessageContent mContent;
    /**
     * Root of the inflated layout; the prepare methods look their views up under it, so they need
     * createContentView to have run.
     */
    private View mRoot;
    private WebView mWebView;
    private ViewGroup mHiddenBlockContainer;
    /**
     * Inflated on the first header tap and only shown or hidden after that.
     */
    private View mHiddenBlock;
    private RecyclerView mAttachments;
    /**
     * Holds the footer card; MailFooterState.apply fills it and onFooterActionDone clears it.
     */
    private FooterContainer<Placement> mFooter;
    /**
     * These five are set by the prepare methods, which subclasses may override; each getter
     * returns what the last prepare call set, and null before any call.
     */
    private AddressesView mToView;
    private AddressesView mFromView;
    private AddressesView mCcView;
    private View mToContainer;
    private View mCcContainer;
    /**
     * Undo reported by a running operation; when set, handleActivityResult stores it and sends its
     * key to the list instead of the dialog's own.
     */
    private UndoReady mUndoReady;

    public static MailViewFragment newInstance(HeaderInfo<?> headerInfo) {
        // FOLDER_ID_SENT gets HeaderFromToSentFragment and every other folder this class; both
        // read the same EXTRA_HEADER_INFO argument.
        MailViewFragment fragment = MailBoxFolder.FOLDER_ID_SENT == headerInfo.getFolderId()
                ? new HeaderFromToSentFragment() : new MailViewFragment();
        Bundle args = new Bundle();
        // Stored as a Parcelable, so each HeaderInfo subclass needs a CREATOR, as
        // MailMessageHeaderInfo has.
        args.putParcelable(EXTRA_HEADER_INFO, headerInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHeaderInfo = getArguments().getParcelable(EXTRA_HEADER_INFO);
        // Without this the options menu callbacks below are never called.
        setHasOptionsMenu(true);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.mailview_fragment, container, false);
        ViewGroup headerContainer = (ViewGroup) mRoot.findViewById(R.id.header_container);
        // The header layout comes from getHeaderLayoutId, so a subclass can swap the header while
        // the rest of the layout stays; it must keep the ids refreshHeader looks up.
        inflater.inflate(getHeaderLayoutId(), headerContainer, true);
        mHiddenBlockContainer = (ViewGroup) mRoot.findViewById(R.id.hidden_block_container);
        // Tapping the header shows or hides the block with all recipients.
        headerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHiddenBlock();
            }
        });
        mWebView = (WebView) mRoot.findViewById(R.id.mail_body);
        // JavaScript is on for the two bridges: the render bridge gets this fragment as its
        // RenderStatusListener and the submit bridge as its SubmitHandlerListener.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new MessageRenderJsBridge(this), MessageRenderJsBridge.JS_CLASS_NAME);
        mWebView.addJavascriptInterface(new SubmitHandlerJsBridge(this, getContext()), SubmitHandlerJsBridge.JS_CLASS_NAME);
        mAttachments = (RecyclerView) mRoot.findViewById(R.id.attachments);
        mAttachments.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The footer container gets this fragment as its FooterHost, which decides visibility and
        // builds the cards.
        mFooter = new FooterContainer<>(getActivity(), this);
        ((ViewGroup) mRoot.findViewById(R.id.footer)).addView(mFooter.getContainer());
        // The header is drawn from the HeaderInfo before content arrives; the strip stays hidden
        // until onContentLoaded knows whether there are attachments.
        refreshHeader(false);
        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // No load when content is already held; without a HeaderInfo there is no message id to
        // load.
        if (mHeaderInfo != null && mContent == null) {
            onAccessEvent(new LoadContentEvent(this, mHeaderInfo.getMailMessageId()));
        }
    }

    @LayoutRes
    protected int getHeaderLayoutId() {
        return R.layout.mailview_header;
    }

    @LayoutRes
    protected int getHiddenBlockLayoutId() {
        return R.layout.mailview_hidden_block;
    }

    public HeaderInfo<?> getHeaderInfo() {
        return mHeaderInfo;
    }

    /**
     * Fills the header from the header info; false when there is none.
     */
    protected boolean refreshHeader(boolean needAttaches) {
        // Returns false before the view exists or without a header info; nothing is touched in
        // that case.
        if (mHeaderInfo == null || mRoot == null) {
            return false;
        }
        ((TextView) mRoot.findViewById(R.id.mail_subject)).setText(mHeaderInfo.getSubject());
        ((TextView) mRoot.findViewById(R.id.mail_date)).setText(mHeaderInfo.getDate(getActivity()));
        // prepareFromView runs first, so a subclass whose getFromView returns null skips the
        // sender line.
        prepareFromView();
        if (getFromView() != null) {
            fillAddresses(getFromView(), mHeaderInfo.getFrom(), R.string.mailbox_from);
        }
        // When the To string is empty, null is passed on in its place.
        fillToHeader(mHeaderInfo, TextUtils.isEmpty(mHeaderInfo.getTo()));
        // needAttaches is true only from onContentLoaded with at least one file or transfer; the
        // early call from createContentView hides the strip.
        mAttachments.setVisibility(needAttaches ? View.VISIBLE : View.GONE);
        return true;
    }

    protected void fillToHeader(HeaderInfo<?> headerData, boolean toIsEmpty) {
        prepareToView();
        if (getToView() != null) {
            fillAddresses(getToView(), toIsEmpty ? null : headerData.getTo(), R.string.mailbox_to);
            // The header shows the recipients collapsed; fillHiddenBlock sets the view expanded.
            getToView().setCollapsed(true);
        }
    }

    /**
     * Fills the block shown when the header is tapped: all recipients.
     */
    protected void fillHiddenBlock() {
        // Refilled each time the block opens, so it reflects the current header info.
        if (getHeaderInfo() != null) {
            prepareToView();
            fillAddresses(getToView(), getHeaderInfo().getTo(), R.string.mailbox_to);
            getToView().setCollapsed(false);
            prepareCcView();
            fillAddresses(getCcView(), getHeaderInfo().getCc(), R.string.mailbox_cc);
            prepareCcContainer();
            // The cc line is hidden when there are no cc addresses; with MailMessageHeaderInfo
            // getCc is always null, so it stays hidden.
            getCcContainer().setVisibility(TextUtils.isEmpty(getHeaderInfo().getCc()) ? View.GONE : View.VISIBLE);
        }
    }

    private void toggleHiddenBlock() {
        // First tap inflates, adds and fills the block; later taps flip its visibility and refill
        // it only when it becomes visible.
        if (mHiddenBlock == null) {
            mHiddenBlock = LayoutInflater.from(getActivity()).inflate(getHiddenBlockLayoutId(), mHiddenBlockContainer, false);
            mHiddenBlockContainer.addView(mHiddenBlock);
            fillHiddenBlock();
        } else {
            boolean show = mHiddenBlock.getVisibility() != View.VISIBLE;
            mHiddenBlock.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                fillHiddenBlock();
            }
        }
    }

    protected void prepareToView() {
        // Each prepare method looks up by id under mRoot and stores the view; subclasses override
        // them to point at other views.
        mToView = (AddressesView) mRoot.findViewById(R.id.mail_to);
    }

    protected void prepareFromView() {
        mFromView = (AddressesView) mRoot.findViewById(R.id.mail_from);
    }

    protected void prepareCcView() {
        mCcView = (AddressesView) mRoot.findViewById(R.id.mail_cc);
    }

    protected void prepareToContainer() {
        mToContainer = mRoot.findViewById(R.id.to_container);
    }

    protected void prepareCcContainer() {
        mCcContainer = mRoot.findViewById(R.id.cc_container);
    }

    protected AddressesView getToView() {
        return mToView;
    }

    protected AddressesView getFromView() {
        return mFromView;
    }

    protected AddressesView getCcView() {
        return mCcView;
    }

    protected View getToContainer() {
        return mToContainer;
    }

    protected View getCcContainer() {
        return mCcContainer;
    }

    /**
     * The account's own address, which the "to" line shows as "me".
     */
    protected String getToFieldExtra() {
        return mHeaderInfo == null ? null : mHeaderInfo.getAccountName();
    }

    protected void fillAddresses(AddressesView view, String addresses, int labelRes) {
        // Every address line gets the account name as its own address and no separate label view.
        fillAddressesWithLabel(view, addresses, labelRes, getToFieldExtra(), null);
    }

    protected void fillAddressesWithLabel(AddressesView view, String addresses, int labelRes, String ownAddress, View label) {
        view.setAddresses(getString(labelRes), addresses, ownAddress, label);
    }

    /**
     * Entry point once LoadContentEvent succeeds; mContent is stored even without a view, so menu
     * and footer checks see it, while rendering needs the web view.
     */
    void onContentLoaded(MailMessageContent content) {
        mContent = content;
        if (mWebView == null) {
            return;
        }
        // A null attachment list becomes empty, so the web view client, the adapter and the share
        // code never see null.
        final List<Attach> attaches = content.getAttaches() == null ? Collections.<Attach>emptyList() : content.getAttaches();
        // The client gets the message and its attachment list, so requests from the page can be
        // matched against this message's attachments.
        attachWebViewClient(mWebView, toMessageContent(content), new MailWebViewClient.AttachSource() {
            @Override
            public Collection<Attach> getAttaches() {
                return attaches;
            }
        });
        // Body preference: the formatted body, then the raw HTML, then the plain text
        // HTML-escaped; a plain body a<b becomes a&lt;b and shows as text.
        String body = content.getFormattedBody() != null ? content.getFormattedBody() : content.getBodyHTML();
        if (TextUtils.isEmpty(body)) {
            body = TextUtils.htmlEncode(content.getBodyPlain() == null ? "" : content.getBodyPlain());
        }
        // A body without a closing head tag is wrapped, so <p>hi</p> becomes
        // <html><head></head><body><p>hi</p></body></html> before the scripts are appended.
        if (!body.contains("</head>")) {
            body = "<html><head></head><body>" + body + "</body></html>";
        }
        // With a null base URL the page loads as about:blank, and it is decoded as UTF-8.
        mWebView.loadDataWithBaseURL(null, MessageRenderJsBridge.appendScripts(getContext(), body), "text/html", "utf-8", null);
        // Files come first and money transfers after, so a position below the file count is a
        // file; the click handlers rely on this order.
        List<AdapterItem> items = new ArrayList<AdapterItem>(attaches);
        if (content.getAttachMoney() != null) {
            items.addAll(MoneyToViewModelConverter.convert(content.getAttachMoney()));
        }
        showAttachments(attaches, items);
        // Redraws the menu, so the share item can appear now that attachments are known.
        getActivity().invalidateOptionsMenu();
        // The footer state is chosen from the content, and the card shows the sender and meta
        // contact.
        getFooterState(content).apply(getActivity(), content.getFromFull(), content.getMetaContact(), this, mFooter);
        // The strip shows only when there is at least one file or transfer.
        refreshHeader(!items.isEmpty());
        if (content.isUnread()) {
            // Only an unread message triggers MarkReadEvent, so opening a read message sends
            // nothing.
            onAccessEvent(new MarkReadEvent(this, content.getId()));
        }
    }

    /**
     * The unsubscribe card for a mailing the server lets the user leave, else the card that saves a
     * sender the address book lacks, each as the configuration allows; else none.
     */
    private MailFooterState getFooterState(MailMessageContent content) {
        Context context = getActivity();
        // Unsubscribe is checked first: a mailing that can be left and whose sender has a meta
        // contact gets only the unsubscribe card.
        if (content.canUnsubscribe() && CommonDataManager.from(context).getMailboxContext()
                .isFeatureSupported(MailFeature.UNSUBSCRIBE_MAIL, context)) {
            return MailFooterState.UNSUBSCRIBE;
        } else if (content.getMetaContact() != null
                && Locator.from(context).locate(AbstractRepository.class).getConfiguration().isAddContactFooterEnabled()) {
            return MailFooterState.ADD_CONTACT;
        }
        return MailFooterState.DISABLED;
    }

    /**
     * The attachment strip: the files, then the money transfers; thumbnails through the account's
     * image loader; a tap on a file downloads it into the attach file cache and opens it, a long
     * press shares it; a transfer's Cancel marks it to cancel.
     */
    private void showAttachments(final List<Attach> attaches, List<AdapterItem> items) {
        // With no items the adapter is removed, so an earlier message's strip is not left behind.
        if (items.isEmpty()) {
            mAttachments.setAdapter(null);
            return;
        }
        mAttachments.setAdapter(new ClickableAttachAdapter(getActivity(), items, mHeaderInfo.getAccountName(),
                new ClickableAttachAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // NO_POSITION comes when the tapped row has left the adapter; such taps
                        // are ignored.
                        if (position != RecyclerView.NO_POSITION) {
                            onAccessEvent(new OpenAttachEvent(MailViewFragment.this, attaches.get(position), mHeaderInfo.getAccountName()));
                        }
                    }

                    @Override
                    public void onItemLongClick(int position) {
                        if (position != RecyclerView.NO_POSITION) {
                            shareAttaches(Collections.<Attach>singletonList(attaches.get(position)));
                        }
                    }
                }, new ClickableAttachAdapter.AttachItemListener() {
                    @Override
                    public void onAttachClicked(int position) {
                        ClickableAttachAdapter adapter = (ClickableAttachAdapter) mAttachments.getAdapter();
                        // The item at the tapped position is cast to MailAttacheMoney, and its id
                        // goes with the adapter to the canceller.
                        new AttachMoneyCanceller().cancelAttachMoney(adapter, ((MailAttacheMoney) adapter.getItem(position)).getId());
                    }
                }));
    }

    private void shareAttaches(List<Attach> attaches) {
        // The files are copied into a list of AttachInformation for the event, with the share
        // action's string as the chooser title.
        onAccessEvent(new ShareAllAttachesEvent<>(this, new ArrayList<AttachInformation>(attaches),
                getString(R.string.action_share_attaches), mHeaderInfo.getAccountName()));
    }

    static MessageContent toMessageContent(MailMessageContent content) {
        // Builds the entity the web view client takes; the fifth argument is passed as null.
        return new MessageContentEntityImpl(content.getFromFull(), content.getFrom(), content.getTo(), content.getCC(),
                null, content.getSubject(), content.getId(), content.getBodyHTML(), content.getBodyPlain(), content.getDate());
    }

    @Override
    public void onHeightComputed(int height) {
        // The render bridge's heights are only logged at debug level; nothing is resized.
        LOG.d("content height " + height);
    }

    @Override
    public void onMessageLoaded(int height) {
        LOG.d("message loaded, height " + height);
    }

    @Override
    public void onSubmitPrevented() {
        // A form submit blocked in the page opens the base fragment's not-supported dialog.
        showSubmitFormNotSupportedDialog();
    }

    @Override
    public boolean isFooterVisible() {
        // The footer shows only once content is loaded, which keeps onUnsubscribeClicked and
        // onAddContactClicked from reading a null mContent.
        return mContent != null;
    }

    @Override
    public MailFooterView createFooterCard(MailInfo info, View.OnClickListener clickListener) {
        MailFooterView view = new MailFooterView(getActivity());
        view.bind(info, clickListener);
        return view;
    }

    @Override
    public void onUnsubscribeClicked() {
        onAccessEvent(new UnsubscribeEvent(this, mContent.getId()));
    }

    @Override
    public void onAddContactClicked() {
        // The ADD_CONTACT card is chosen only when getMetaContact is not null, so its click can
        // read the email and name.
        onAccessEvent(new AddContactEvent(this, mContent.getMetaContact().getEmail(), mContent.getMetaContact().getName()));
    }

    /**
     * The card's request is made: the card goes.
     */
    void onFooterActionDone() {
        // DISABLED with no sender or contact clears the card; AddContactEvent calls this only on
        // an OK result, UnsubscribeEvent on any completion.
        MailFooterState.DISABLED.apply(getActivity(), null, null, this, mFooter);
    }

    // --- actions ---

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.mailview, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem share = menu.findItem(R.id.action_share_attaches);
        if (share != null) {
            // Share shows only with loaded content that has at least one file; money transfers do
            // not count.
            share.setVisible(mContent != null && mContent.getAttaches() != null && !mContent.getAttaches().isEmpty());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Reply, reply all, forward and redirect all open compose with the source message id and
        // differ only in activity and send type.
        if (id == R.id.action_reply) {
            startCompose(ReplyActivity.class, SendMessageType.REPLY);
        } else if (id == R.id.action_reply_all) {
            startCompose(ReplyActivity.class, SendMessageType.REPLY_ALL);
        } else if (id == R.id.action_forward) {
            startCompose(ForwardActivity.class, SendMessageType.FORWARD);
        } else if (id == R.id.action_redirect) {
            startCompose(RedirectActivity.class, SendMessageType.REDIRECT);
        } else if (id == R.id.action_delete) {
            // Delete moves this one message to trash through an undo dialog; its result returns to
            // handleActivityResult under the REMOVE code.
            startOperation(MoveUndoDialog.newInstance(MailBoxFolder.FOLDER_ID_TRASH, createEditorFactory(),
                    new MailsUndoStringProvider(1), null), EntityAction.REMOVE.getCode(EntityAction.Entity.MESSAGE));
        } else if (id == R.id.action_share_attaches && mContent != null) {
            shareAttaches(mContent.getAttaches());
        } else if (id == R.id.action_spam) {
            startOperation(MarkSpamUndoDialog.newInstance(createEditorFactory(), new MailsUndoStringProvider(1), null),
                    EntityAction.SPAM.getCode(EntityAction.Entity.MESSAGE));
        } else {
            // Unknown items, and share before content loads, go to the base class, whose return
            // value is passed on.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private ru.pelraro.mailbox.content.EditorFactory createEditorFactory() {
        // The editor works on this message's id only.
        return EditModeController.createEditorFactory(EntityAction.Entity.MESSAGE,
                Collections.singletonList(mHeaderInfo.getMailMessageId()));
    }

    private void startOperation(MoveCompleteDialog dialog, RequestCode code) {
        // The dialog targets this fragment, so its result reaches handleActivityResult under the
        // given code.
        dialog.setTarget(this, code);
        getFragmentManager().beginTransaction().add(dialog, "operation").commitAllowingStateLoss();
    }

    /**
     * An undo that is ready before the operation's result comes (Spam) is not offered here: it goes
     * with the result to the list.
     */
    @Override
    public void onUndoReady(Undoable undoable, String message, Sound sound) {
        // A later undo replaces an earlier one.
        mUndoReady = new UndoReady(undoable, message, sound);
    }

    /**
     * The operation is done: the list the message was opened from offers its undo.
     */
    @Override
    public void handleActivityResult(RequestCode requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying extra_undo closes the screen; any other result leaves it
        // open.
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("extra_undo")) {
            String undo = mUndoReady == null ? data.getStringExtra("extra_undo")
                    : String.valueOf(DetachableRegistry.getDetachableStore(getContext()).store(mUndoReady));
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("extra_undo", undo));
            // Finishing hands the undo extra to the activity that opened this screen.
            getActivity().finish();
        }
    }

    private void startCompose(Class<? extends WriteActivity> activity, SendMessageType type) {
        // Compose does nothing until content arrives, since the source message id comes from
        // mContent.
        if (mContent == null) {
            return;
        }
        NewMailParameters parameters = new NewMailParameters.Builder()
                .setAccount(mHeaderInfo.getAccountName())
                .setSourceMessageId(mContent.getId())
                .setSendMessageType(type)
                .build();
        startActivity(WriteActivity.createIntent(getActivity(), activity)
                .putExtra("extra_new_mail_params", parameters)
                .putExtra("previous_folder", mHeaderInfo.getFolderId()));
    }

    /**
     * Downloads one attachment into the attach file cache (storage permission first) and opens it
     * in the app that shows its type.
     */
    private static class OpenAttachEvent extends AbstractSaveAttachesEvent<MailViewFragment> {

        private static final long serialVersionUID = -6137905412640355839L;

        OpenAttachEvent(MailViewFragment fragment, Attach attach, String accountName) {
            super(fragment, Collections.<AttachInformation>singletonList(attach), null, accountName);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onSuccessComplete(@NonNull MailViewFragment fragment, Command command, String paramsHash) {
            // The OK result's data is read as a map from attachment to saved file; each entry
            // opens its own chooser.
            java.util.Map<AttachInformation, File> files = (java.util.Map<AttachInformation, File>) ((CommandStatus.OK) command.getResult()).getData();
            for (java.util.Map.Entry<AttachInformation, File> file : files.entrySet()) {
                Intent view = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(MailFileProvider.getUri(fragment.getContext(), file.getValue()), file.getKey().getContentType())
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                fragment.startActivity(Intent.createChooser(view, file.getKey().getFullName()));
            }
        }
    }

    private static class LoadContentEvent extends FragmentAccessEvent<MailViewFragment> {

        private static final long serialVersionUID = 2553520880437018722L;
        private final String mMessageId;

        LoadContentEvent(MailViewFragment fragment, String messageId) {
            super(fragment);
            mMessageId = messageId;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            CommonDataManager dataManager = getDataManagerOrThrow();
            // Runs before submitRequest, so if it throws no command is sent.
            dataManager.checkAuthAccessOrThrow();
            dataManager.submitRequest(new LoadContentCommand(getAppContextOrThrow(), dataManager.getMailboxContext(), mMessageId), this);
        }

        @Override
        public void onComplete(@NonNull MailViewFragment fragment, Command command) {
            // Any other result, null included, is dropped and the screen stays without a body.
            if (command.getResult() instanceof MailMessageContent) {
                fragment.onContentLoaded((MailMessageContent) command.getResult());
            }
        }
    }

    /**
     * The server's content of the message, else (the server out of reach) the stored one; its body
     * goes through LoadMailBodyCommand, which formats it. The result is the content or null.
     */
    private static class LoadContentCommand extends CommandGroup {

        private final Context mContext;
        private final String mMessageId;
        private final String mAccount;
        /**
         * The transport's load command; onExecuteCommand compares by identity with it to tell its
         * result apart.
         */
        private final Command<?, ?> mLoad;
        /**
         * Server content when the load returned OK with a MailMessageContent; stays null
         * otherwise.
         */
        private MailMessageContent mLoaded;

        LoadContentCommand(Context context, MailboxContext mailbox, String messageId) {
            mContext = context;
            mMessageId = messageId;
            mAccount = mailbox.getProfile().getLogin();
            mLoad = mailbox.getTransport().createLoadMessageContentCommand(context, mailbox, messageId, RequestInitiator.STANDARD);
            addCommand(mLoad);
        }

        @Override
        protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
            // Each command of the group passes through here; the hook queues the body step after
            // the load and sets the group result after the body step.
            R result = super.onExecuteCommand(command, context);
            if (command == mLoad) {
                if (result instanceof CommandStatus.OK && ((CommandStatus.OK) result).getData() instanceof MailMessageContent) {
                    mLoaded = (MailMessageContent) ((CommandStatus.OK) result).getData();
                }
                // When the load failed, an empty content carrying only the id goes to
                // LoadMailBodyCommand, whose content then becomes the whole result.
                MailMessageContent content = mLoaded != null ? mLoaded : new MailMessageContent();
                content.setId(mMessageId);
                // Added from inside the hook, after the load has finished.
                addCommand(new LoadMailBodyCommand(mContext, content, mAccount));
            } else if (command instanceof LoadMailBodyCommand) {
                MailMessageContent body = result instanceof CommandStatus.OK ? (MailMessageContent) ((CommandStatus.OK) result).getData() : null;
                if (mLoaded != null) {
                    // With server content only the formatted body is taken from the body step; a
                    // failed body step sets it to null.
                    mLoaded.setFormattedBody(body != null ? body.getFormattedBody() : null);
                }
                // Load OK and body OK gives the server content with the formatted body; load
                // failed and body OK gives the body step's content; both failed gives null.
                setResult(mLoaded != null ? mLoaded : body);
            }
            return result;
        }
    }

    /**
     * A ready undo kept for the list: offered there once the list attaches it.
     */
    private static class UndoReady implements Detachable<UndoCallback> {

        private static final long serialVersionUID = 3198620412087405716L;
        /**
         * transient, so any serialized copy carries only the message and sound.
         */
        private final transient Undoable mUndoable;
        private final String mMessage;
        private final Sound mSound;

        UndoReady(Undoable undoable, String message, Sound sound) {
            mUndoable = undoable;
            mMessage = message;
            mSound = sound;
        }

        @Override
        public boolean isEmpty() {
            // The stored undo is passed to the callback that attaches, unchanged.
            return true;
        }

        @Override
        public void onAttach(UndoCallback callback) {
            callback.onUndoReady(mUndoable, mMessage, mSound);
        }

        @Override
        public void onDetach() {
        }
    }

    /**
     * Marks the message read: the change is stored at once and, as it offers no undo, sent to the
     * server once stored.
     */
    private static class MarkReadEvent extends FragmentAccessEvent<MailViewFragment> {

        private static final long serialVersionUID = -2071766213617838151L;
        private final String mMessageId;
        /**
         * transient, so a serialized copy of the event has no mark to flush.
         */
        private transient Undoable mMark;

        MarkReadEvent(MailViewFragment fragment, String messageId) {
            super(fragment);
            mMessageId = messageId;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // mark returns the Undoable that onEventComplete flushes.
            mMark = getDataManagerOrThrow().getMessageManager().edit(new String[]{mMessageId})
                    .withAccessCallBack(holder).withCompleteListener(this).mark(MarkOperation.UNREAD_UNSET);
        }

        @Override
        public void onEventComplete() {
            super.onEventComplete();
            // If access never set mMark, nothing is flushed.
            if (mMark != null) {
                mMark.flush();
            }
        }
    }

    /**
     * Marks the message to be unsubscribed from (a local change) and, once stored, sends the
     * account's unsubscriptions to the server.
     */
    private static class UnsubscribeEvent extends FragmentAccessEvent<MailViewFragment> {

        private static final long serialVersionUID = 5310824097366251093L;
        private final String mMessageId;

        UnsubscribeEvent(MailViewFragment fragment, String messageId) {
            super(fragment);
            mMessageId = messageId;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            getDataManagerOrThrow().getMessageManager().edit(new String[]{mMessageId})
                    .withAccessCallBack(holder).withCompleteListener(this).unsubscribe();
        }

        @Override
        public void onComplete(@NonNull MailViewFragment fragment, Command command) {
            CommonDataManager dataManager = CommonDataManager.from(fragment.getContext());
            // The sync is submitted with a null listener, so its outcome is not observed here.
            dataManager.submitRequest(new SyncUnsubscribeMessageRequest(fragment.getContext().getApplicationContext(),
                    dataManager.getMailboxContext(), false), null);
            // The card is cleared whatever the unsubscribe command returned.
            fragment.onFooterActionDone();
        }
    }

    /**
     * Saves the sender to the account's address book on the server.
     */
    private static class AddContactEvent extends FragmentAccessEvent<MailViewFragment> {

        private static final long serialVersionUID = -4467205150283981257L;
        private final String mEmail;
        private final String mName;

        AddContactEvent(MailViewFragment fragment, String email, String name) {
            super(fragment);
            mEmail = email;
            mName = name;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            CommonDataManager dataManager = getDataManagerOrThrow();
            // Runs before submitRequest, so if it throws no contact request is sent.
            dataManager.checkAuthAccessOrThrow();
            dataManager.submitRequest(new AddContactCommand(getAppContextOrThrow(),
                    new AddContactCommand.Params(dataManager.getMailboxContext(), mEmail, mName)), this);
        }

        @Override
        public void onComplete(@NonNull MailViewFragment fragment, Command command) {
            // A failed add leaves the card in place, so the user can tap it again.
            if (command.getResult() instanceof CommandStatus.OK) {
                fragment.onFooterActionDone();
            }
        }
    }

    /**
     * Where a footer item sits under the message: on a card, or on the blank frame that replaces
     * it.
     */
    public enum Placement implements ListItemDecorator.DecoratorProvider<FooterContainer> {
        /**
         * CARD gets a divider decorator and BLANK_FRAME a blank footer decorator; each call builds
         * a new decorator.
         */
        CARD {
            @Override
            public ListItemDecorator<FooterContainer> getDelegate() {
                return new ListItemDecorator.DividerDecorator<>();
            }
        },
        BLANK_FRAME {
            @Override
            public ListItemDecorator<FooterContainer> getDelegate() {
                return new ListItemDecorator.BlankFooterDecorator<>();
            }
        }
    }

    /**
     * What a mail list knows of the item it opens: enough for the header and the intent that
     * opens it.
     */
    public abstract static class HeaderInfo<T extends Parcelable> implements Parcelable, Serializable {

        private static final long serialVersionUID = -1650812584935359585L;
        /**
         * The wrapped list item and the only state written to the parcel, so each subclass
         * rebuilds itself from it in its CREATOR.
         */
        private T mItem;

        protected HeaderInfo() {
        }

        protected HeaderInfo(T item) {
            mItem = item;
        }

        public T getItem() {
            return mItem;
        }

        public abstract String getMailMessageId();

        public abstract String getSubject();

        public abstract String getFrom();

        public abstract String getTo();

        public abstract String getCc();

        public abstract String getDate(Context context);

        public abstract MailItemTransactionCategory getMailCategory();

        public abstract Date getDate();

        public abstract boolean hasAttachments();

        public abstract boolean isFlagged();

        public abstract void setFlagged(boolean flagged);

        public abstract boolean isNew();

        public abstract void setIsNew(boolean isNew);

        public abstract long getFolderId();

        public abstract String getAccountName();

        public abstract String getThreadId();

        public abstract long getSendDate();

        public Intent getViewActivityIntent(Context context) {
            // The resource action string selects the reading screen; the header info goes under
            // EXTRA_HEADER_INFO, which onCreate reads.
            return new Intent(context.getString(R.string.action_read_message)).putExtra(EXTRA_HEADER_INFO, (Parcelable) this);
        }

        /**
         * Whether the item may open beside the list on a landscape tablet.
         */
        public boolean supportMailViewTabletLandscape() {
            // Default true; subclasses override to keep the item out of the tablet side view.
            return true;
        }

        /**
         * Whether the item stands for one message (so it can be matched with a message row).
         */
        public boolean isComparableWithMailMessage() {
            return true;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the item is written; MailMessageHeaderInfo.CREATOR reads it back with
            // MailMessage's class loader.
            dest.writeParcelable(mItem, flags);
        }
    }

    /**
     * Header info of one message of a list.
     */
    public static class MailMessageHeaderInfo extends HeaderInfo<MailMessage> {

        private static final long serialVersionUID = 4412316093546937766L;

        public static final Parcelable.Creator<MailMessageHeaderInfo> CREATOR = new Parcelable.Creator<MailMessageHeaderInfo>() {
            @Override
            public MailMessageHeaderInfo createFromParcel(Parcel source) {
                // Read side of writeToParcel: a single parcelable MailMessage.
                return new MailMessageHeaderInfo(source.<MailMessage>readParcelable(MailMessage.class.getClassLoader()));
            }

            @Override
            public MailMessageHeaderInfo[] newArray(int size) {
                return new MailMessageHeaderInfo[size];
            }
        };

        public MailMessageHeaderInfo(MailMessage message) {
            super(message);
        }

        @Override
        public String getMailMessageId() {
            return getItem().getMailMessageId();
        }

        @Override
        public String getSubject() {
            return getItem().getSubject();
        }

        @Override
        public String getFrom() {
            return getItem().getFrom();
        }

        @Override
        public String getTo() {
            return getItem().getTo();
        }

        @Override
        public String getCc() {
            // This header info never has cc, so the hidden block's cc container stays hidden.
            return null;
        }

        @Override
        public String getDate(Context context) {
            // Needs the message to have a date, since getTime is called on it directly.
            return RelativeDateFormatter.getInstance().formatDateTime(getItem().getDate().getTime(), context);
        }

        @Override
        public MailItemTransactionCategory getMailCategory() {
            return getItem().getTransactionCategory();
        }

        @Override
        public Date getDate() {
            return getItem().getDate();
        }

        @Override
        public boolean hasAttachments() {
            return getItem().hasAttach();
        }

        @Override
        public boolean isFlagged() {
            return getItem().isFlagged();
        }

        @Override
        public void setFlagged(boolean flagged) {
            getItem().setFlagged(flagged);
        }

        @Override
        public boolean isNew() {
            // New means unread here, and setIsNew writes the unread flag.
            return getItem().isUnread();
        }

        @Override
        public void setIsNew(boolean isNew) {
            getItem().setUnread(isNew);
        }

        @Override
        public long getFolderId() {
            return getItem().getFolderId();
        }

        @Override
        public String getAccountName() {
            return getItem().getAccountName();
        }

        @Override
        public String getThreadId() {
            return getItem().getMailThreadId();
        }

        @Override
        public long getSendDate() {
            return getItem().getSendDate();
        }
    }
}

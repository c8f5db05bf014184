/*
 * WebView client for a message body that sends every link tap to the host fragment as an event and
 * answers some resource requests itself. cid: URLs are served from the message's attachments,
 * loaded on demand through the mailbox transport. Any other URL is looked up in the image disk
 * cache. A null response lets the WebView fetch the URL itself. The host is held weakly, and once
 * it or its activity is gone each interception returns null; release drops the host, transport and
 * mailbox context.
 */
package ru.pelraro.fragments.mailbox;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.ImageLoaderRepository;
import ru.pelraro.MailApplication;
import ru.pelraro.fragments.mailbox.newmail.MessageContent;
import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.NavigatorOpenUrlEvent;
import ru.pelraro.mailbox.content.Transport;
import ru.pelraro.util.bitmapfun.upgrade.CachedAvatarLoader;
import ru.pelraro.util.bitmapfun.upgrade.ImageParameters;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MailWebViewClient")
public class MailWebViewClient<T extends EventFragment> extends WebViewClient {

    /**
     * Matches a compose URL with a mailto query, with the address in group 5, or a plain mailto:
     * link, with the whole link in group 6.
     */
    private static final Pattern MAILTO_PATTERN = Pattern.compile(
            "((http|https)://(.*mail\\.ru|.*my\\.com)/(cgi-bin/sentmsg|compose/)\\?mailto=(.*?)$)|(mailto:.*$)");
    private static final Log LOG = Log.getLog(MailWebViewClient.class);
    private static final Pattern CID_PATTERN = Pattern.compile("cid:(.*)");
    private final MessageContent messageSource;
    /**
     * Weak, so this client does not keep the fragment reachable.
     */
    private WeakReference<T> hostRef;
    private MailboxContext mailboxContext;
    private final CachedAvatarLoader imageCache;
    private Transport transport;
    private final AttachSource attachSource;

    public MailWebViewClient(T host, MessageContent messageSource, AttachSource attachSource) {
        this.messageSource = messageSource;
        hostRef = new WeakReference<>(host);
        // The application context must be a MailApplication; the mailbox context, disk cache and
        // transport are captured once here.
        MailApplication application = (MailApplication) host.getActivity().getApplicationContext();
        mailboxContext = application.getMailboxContext();
        ImageLoaderRepository repository = ImageLoaderRepository.from(application);
        imageCache = repository.getDiskCache();
        transport = mailboxContext.getTransport();
        this.attachSource = attachSource;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        T host = getHost();
        if (host != null) {
            host.sendEvent(new NavigatorOpenUrlEvent(host, url));
        }
        // Always true, so the WebView never navigates by itself; the URL only reaches the host,
        // and is dropped if the host is gone.
        return true;
    }

    protected Activity getHostActivity() {
        EventFragment host = hostRef.get();
        return host == null ? null : host.getActivity();
    }

    protected T getHost() {
        return hostRef.get();
    }

    public static String extractMailtoAddress(String url) {
        try {
            final Matcher matcher = MAILTO_PATTERN.matcher(url);
            if (matcher.matches()) {
                String address =
                        matcher.group(5) != null ? matcher.group(5) : matcher.group(6);
                return address != null ? URLDecoder.decode(address, "UTF-8") : null;
            }
        } catch (UnsupportedEncodingException ignored) {
        }
        return null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Before Lollipop only this string overload is called, so it intercepts directly; later
        // versions defer to the default, and the request overload below does the work.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                ? interceptRequest(url) : super.shouldInterceptRequest(view, url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return interceptRequest(request.getUrl().toString());
    }

    private WebResourceResponse interceptRequest(String requestUrl) {
        Activity activity = getHostActivity();
        if (activity == null) {
            return null;
        }
        // The pattern must match the whole URL, so group 1 is everything after "cid:".
        Matcher matcher = CID_PATTERN.matcher(requestUrl);
        if (matcher.matches()) {
            LOG.i(requestUrl + " loading intercepted");
            String cid = matcher.group(1);
            return interceptCidRequest(activity, cid);
        } else {
            return loadCachedImage(activity, requestUrl);
        }
    }

    private WebResourceResponse loadCachedImage(Activity activity, String requestUrl) {
        // Looked up by parameters built from the request URL; a missing or zero-length file
        // returns null so the WebView loads the URL itself.
        File file = imageCache.getCacheFile(activity.getApplicationContext(), new ImageParameters(requestUrl));
        if (file.exists() && file.length() > 0) {
            try {
                // Served as PNG whatever the stored image format is.
                return new WebResourceResponse(
                        "image/png", "binary", new FileInputStream(file));
            } catch (FileNotFoundException ignored) {
                return null;
            }
        }
        return null;
    }

    private WebResourceResponse interceptCidRequest(Activity activity, String cid) {
        Attach attach = findAttach(cid);
        if (attach != null) {
            // Blocks the calling thread until the load command completes.
            CommandStatus<MailCommandResult.AttachLoadResult> status = loadAttach(activity, attach);
            // A null status from a failed wait also fails this check and is logged.
            if (status instanceof CommandStatus.OK) {
                return buildAttachResponse(attach, status.getData());
            } else {
                LOG.w(String.format("Error getting attach (cid %s): %s", cid, status));
            }
        } else {
            LOG.w(String.format("Attach (cid %s) not found in message content", cid));
        }
        return null;
    }

    private WebResourceResponse buildAttachResponse(Attach attach, MailCommandResult.AttachLoadResult attachResult) {
        try {
            WebResourceResponse response = new WebResourceResponse(
                    attach.getContentType(), "binary", new FileInputStream(attachResult.getFile()));
            setOkStatus(response);
            return response;
        } catch (FileNotFoundException e) {
            LOG.w(String.format("Could not find file '%s' file after loading",
                    attachResult.getFile().getAbsoluteFile()));
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setOkStatus(WebResourceResponse response) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status setter exists only from Lollipop; older versions keep the response
            // defaults.
            response.setStatusCodeAndReasonPhrase(200, "OK");
        }
    }

    private CommandStatus<MailCommandResult.AttachLoadResult> loadAttach(Activity activity, Attach attach) {
        RequestArbiter requestArbiter = RequestArbiter.fromContext(activity.getApplicationContext());
        Command<?, ?> command = transport.createLoadAttachCmd(
                activity, mailboxContext, messageSource.getId(), attach.getPartId(), attach, null);
        CommandStatus<MailCommandResult.AttachLoadResult> status = null;
        try {
            // Waits on the command's future; interruption or execution failure is logged and
            // leaves the status null.
            status = (CommandStatus) command.execute(requestArbiter).get();
        } catch (InterruptedException | ExecutionException e) {
            LOG.i("Unable to execute load attach command", e);
        }
        return status;
    }

    private Attach findAttach(String cid) {
        for (Attach attach : attachSource.getAttaches()) {
            // Returns the first attachment whose content id equals the cid; comparing from the cid
            // side skips attachments with a null id.
            if (cid.equals(attach.getCid())) {
                return attach;
            }
        }
        return null;
    }

    public void release() {
        // With the host cleared, getHostActivity returns null, so interceptRequest exits before
        // touching the nulled transport.
        hostRef.clear();
        transport = null;
        mailboxContext = null;
    }

    /**
     * Supplies the attachments searched for a cid match on each intercepted request.
     */
    public interface AttachSource {

        Collection<Attach> getAttaches();

    }
}

/*
 * Stands in for the mail server that can't be had: a small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the requests of the app's transports (mailbox.cmd.server,
 * LegacyHttpTransport, TornadoHttpTransport) in the JSON their parsers read, keeping its state in
 * a MailStore. Point the app at it with the preference "server_host" (e.g. "localhost:8025").
 */
package ru.pelraro.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import ru.pelraro.stubs.push.PushCloud;

public class MailServerStub {

    private static final long[] META_THREAD_FOLDERS = {MailStore.SOCIALS, MailStore.DISCOUNTS, MailStore.MAILINGS};

    private final MailStore mStore = new MailStore();
    private final List<String> mRadarBatches = new ArrayList<>();
    private final List<String> mAdEvents = new ArrayList<>();
    private final HttpServer mServer;
    private volatile String mAdsConfig = "[]";
    private volatile String mConfiguration = "{}";
    private final Map<String, String> mNetworkAds = new LinkedHashMap<>();
    private final Map<String, JSONArray> mAppwall = new LinkedHashMap<>();
    private final Map<String, byte[]> mAvatars = new LinkedHashMap<>();

    private MailServerStub(HttpServer server) {
        mServer = server;
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mStore.setNewMailListener(this::push);
    }

    /**
     * Starts a server on the loopback interface; port 0 picks a free port (see {@link #getPort()}).
     */
    public static MailServerStub start(int port) throws IOException {
        MailServerStub stub = new MailServerStub(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
        stub.mServer.start();
        return stub;
    }

    /**
     * Usage: MailServerStub [port] [email password]... ; each account gets a welcome message.
     */
    public static void main(String[] args) throws IOException {
        MailServerStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8025);
        for (int i = 1; i + 1 < args.length; i += 2) {
            stub.getStore().addAccount(args[i], args[i + 1]);
            stub.getStore().deliver("Mail server", "postmaster@localhost", args[i], "Welcome",
                    "<p>Your mailbox " + args[i] + " is ready.</p>");
        }
        System.out.println("Mail server stand-in on " + stub.getHost());
    }

    /**
     * Pushes a new unread mail to the push tokens of its account, as the data of a push (type
     * "new_mail", profile_id, message_id, folder_id, sender, subject, snippet, time in ms,
     * thread_id, has_attachments).
     */
    private void push(MailStore.Account account, MailStore.Message message) {
        if (!message.unread) {
            return;
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("type", "new_mail");
        data.put("profile_id", account.email);
        data.put("message_id", message.id);
        data.put("folder_id", String.valueOf(message.folder));
        data.put("sender", address(message.fromName, message.fromEmail));
        data.put("subject", message.subject);
        data.put("snippet", message.snippet());
        data.put("time", String.valueOf(message.date * 1000L));
        data.put("thread_id", message.threadId);
        data.put("has_attachments", message.parts.isEmpty() ? "0" : "1");
        for (String token : account.pushTokens) {
            PushCloud.send(token, data);
        }
    }

    public MailStore getStore() {
        return mStore;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /**
     * The value for the app's "server_host" preference.
     */
    public String getHost() {
        return "localhost:" + getPort();
    }

    public void setAdsConfig(String json) {
        mAdsConfig = json;
    }

    /**
     * The remote configuration the app fetches (api/v1/config).
     */
    public void setConfiguration(String json) {
        mConfiguration = json;
    }

    /**
     * The native ad (JSON object) served for a placement of the ads SDK stand-in.
     */
    public synchronized void setNetworkAd(String placement, String json) {
        mNetworkAds.put(placement, json);
    }

    /**
     * The app-wall banners (JSON array) served for a slot.
     */
    public synchronized void setAppwallBanners(String slot, String json) throws JSONException {
        mAppwall.put(slot, new JSONArray(json));
    }

    /**
     * The avatar image (PNG bytes) served for an e-mail.
     */
    public synchronized void setAvatar(String email, byte[] png) {
        mAvatars.put(email.toLowerCase(Locale.ENGLISH), png);
    }

    /**
     * The ad tracking calls received (path and query of each), in order: the configuration's
     * statistics and tracking links point at "/ads/..." of this server.
     */
    public synchronized List<String> getAdEvents() {
        return new ArrayList<>(mAdEvents);
    }

    public synchronized List<String> getRadarBatches() {
        return new ArrayList<>(mRadarBatches);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, List<String>> params = parse(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parse(new String(body, "UTF-8")));
            }
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/cgi-bin/readmsg")) {
                sendPart(exchange, mStore.findPart(MailStore.first(params, "id")));
                return;
            }
            if (path.startsWith("/avatar")) {
                String email = MailStore.first(params, "email");
                byte[] avatar;
                synchronized (this) {
                    avatar = email != null ? mAvatars.get(email.toLowerCase(Locale.ENGLISH)) : null;
                }
                if (avatar != null) {
                    // avatars may be kept a day; the ETag tells the versions apart
                    exchange.getResponseHeaders().set("Cache-Control", "max-age=86400");
                    exchange.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(Arrays.hashCode(avatar)) + "\"");
                }
                sendPart(exchange, avatar != null ? new MailStore.Part(email, "avatar.png", "image/png", avatar, null) : null);
                return;
            }
            if (path.startsWith("/ads/")) {
                synchronized (this) {
                    mAdEvents.add(exchange.getRequestURI().toString());
                }
                send(exchange, 200, new JSONObject());
                return;
            }
            if (!path.startsWith("/api/v1/") && !path.startsWith("/api/v2/")) {
                send(exchange, 404, error("not_found"));
                return;
            }
            boolean objects = path.startsWith("/api/v2/");
            route(exchange, path.substring("/api/v1/".length()), params, body, objects);
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, JSONObject.quote(String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String method, Map<String, List<String>> params, byte[] body,
                       boolean objects) throws IOException, JSONException {
        switch (method) {
            case "auth/token": {
                String token = mStore.login(MailStore.first(params, "login"), MailStore.first(params, "password"));
                send(exchange, token != null ? 200 : 403, token != null ? new JSONObject().put("token", token) : error("invalid_login"));
                return;
            }
            case "registration":
                send(exchange, 200, register(params));
                return;
            case "batch":
                synchronized (this) {
                    mRadarBatches.add(MailStore.first(params, "batch"));
                }
                send(exchange, 200, new JSONObject());
                return;
            case "config":
                send(exchange, 200, mConfiguration);
                return;
            case "network_ads": {
                String ad;
                synchronized (this) {
                    ad = mNetworkAds.get(MailStore.first(params, "placement"));
                }
                send(exchange, ad != null ? 200 : 404, ad != null ? ad : error("no_ad"));
                return;
            }
            case "push/settings": {
                // each account of the token's settings is proved by its session
                List<String> sessions = new ArrayList<>();
                JSONArray settings = new JSONArray(MailStore.first(params, "settings"));
                for (int i = 0; i < settings.length(); i++) {
                    JSONObject setting = settings.getJSONObject(i);
                    MailStore.Account account = mStore.bySession(setting.optString("session"));
                    if (setting.optBoolean("gcm") && account != null && account.email.equalsIgnoreCase(setting.optString("email"))) {
                        sessions.add(setting.optString("session"));
                    }
                }
                mStore.setPushAccounts(MailStore.first(params, "push_token"), sessions);
                send(exchange, 200, new JSONObject());
                return;
            }
            case "appwall": {
                JSONArray banners;
                synchronized (this) {
                    banners = mAppwall.get(MailStore.first(params, "slot"));
                }
                send(exchange, 200, new JSONObject().put("banners", banners != null ? banners : new JSONArray()));
                return;
            }
            default:
                break;
        }
        String token = session(exchange, params);
        MailStore.Account account = mStore.bySession(token);
        if (account == null) {
            send(exchange, 401, error("bad_session"));
            return;
        }
        synchronized (mStore) {
            answer(exchange, account, token, method, params, body, objects);
        }
    }

    private void answer(HttpExchange exchange, MailStore.Account account, String token, String method,
                        Map<String, List<String>> params, byte[] body, boolean objects) throws IOException, JSONException {
        List<String> ids = MailStore.values(params, "ids");
        switch (method) {
            case "ads":
                send(exchange, 200, mAdsConfig);
                return;
            case "folders":
                send(exchange, 200, folders(account));
                return;
            case "folders/unlock": {
                MailStore.Folder folder = account.folders.get(Long.valueOf(MailStore.first(params, "folder")));
                boolean right = folder != null && folder.password != null && folder.password.equals(MailStore.first(params, "password"));
                if (right) {
                    folder.unlockedBy.add(token);
                }
                send(exchange, right ? 200 : 403, right ? new JSONObject() : error("invalid_password"));
                return;
            }
            case "folders/clear": {
                MailStore.Folder folder = folder(exchange, account, token, params, "folder");
                if (folder != null) {
                    account.messages.values().removeAll(account.inFolder(folder.id));
                    send(exchange, 200, new JSONObject());
                }
                return;
            }
            case "messages": {
                MailStore.Folder folder = folder(exchange, account, token, params, "folder");
                if (folder != null) {
                    JSONArray items = new JSONArray();
                    List<MailStore.Message> messages = account.inFolder(folder.id);
                    for (MailStore.Message message : page(messages, params)) {
                        items.put(objects ? messageObject(message) : messageArray(message));
                    }
                    send(exchange, 200, new JSONObject().put("total", messages.size()).put("messages", items));
                }
                return;
            }
            case "threads": {
                MailStore.Folder folder = folder(exchange, account, token, params, "folder");
                if (folder != null) {
                    List<JSONObject> items = threadItems(account, folder.id);
                    send(exchange, 200, new JSONObject().put("total", items.size()).put("threads", new JSONArray(page(items, params))));
                }
                return;
            }
            case "message": {
                MailStore.Message message = mStore.findMessage(account, MailStore.first(params, "id"));
                send(exchange, message != null ? 200 : 404, message != null ? content(account, message) : error("message_not_exist"));
                return;
            }
            case "attach": {
                MailStore.Message message = mStore.findMessage(account, MailStore.first(params, "message"));
                MailStore.Part part = null;
                for (MailStore.Part candidate : message != null ? message.parts : new ArrayList<MailStore.Part>()) {
                    if (candidate.id.equals(MailStore.first(params, "part"))) {
                        part = candidate;
                    }
                }
                sendPart(exchange, part);
                return;
            }
            case "messages/move":
            case "messages/spam":
            case "messages/nospam":
            case "messages/unsubscribe":
            case "messages/mark":
                long target = method.equals("messages/move") ? Long.parseLong(MailStore.first(params, "folder")) : 0;
                if (method.equals("messages/move") && target != -1 && !account.folders.containsKey(target)) {
                    send(exchange, 404, error("folder_not_exist").put("folder", target));
                    return;
                }
                for (String id : ids) {
                    MailStore.Message message = mStore.findMessage(account, id);
                    if (message != null) {
                        change(account, message, method, params);
                    }
                }
                send(exchange, 200, new JSONObject());
                return;
            case "messages/send": {
                String invalid = MailStore.invalidRecipient(params);
                if (invalid != null) {
                    send(exchange, 400, error("invalid_recipient").put("recipient", invalid));
                    return;
                }
                send(exchange, 200, new JSONObject().put("id", mStore.send(account, params).id));
                return;
            }
            case "attaches/upload":
                send(exchange, 200, new JSONObject().put("id", mStore.upload(account, MailStore.first(params, "name"), body)));
                return;
            case "search":
                search(exchange, account, params, objects);
                return;
            case "logout":
                mStore.logout(token);
                send(exchange, 200, new JSONObject());
                return;
            case "settings/threads":
                if (params.containsKey("enabled")) {
                    account.threadsEnabled = Boolean.parseBoolean(MailStore.first(params, "enabled"));
                }
                send(exchange, 200, new JSONObject().put("enabled", account.threadsEnabled));
                return;
            case "settings/mailcheck":
                send(exchange, 200, new JSONObject().put("mail_check_disabled", account.mailCheckDisabled));
                return;
            case "filters":
                send(exchange, 200, filters(account));
                return;
            case "push/filters": {
                JSONArray folders = new JSONArray();
                for (MailStore.Folder folder : account.folders.values()) {
                    if (!account.pushOff.contains(folder.id)) {
                        folders.put(new JSONObject().put("id", folder.id).put("name", folder.name));
                    }
                }
                send(exchange, 200, new JSONObject().put("folders", folders));
                return;
            }
            case "filters/add":
            case "filters/update": {
                String id = method.equals("filters/update") ? MailStore.first(params, "id") : null;
                if (id != null && !account.filters.containsKey(id)) {
                    send(exchange, 404, error("filter_not_exist"));
                    return;
                }
                MailStore.Filter filter = mStore.saveFilter(account, id, MailStore.values(params, "from"),
                        Long.parseLong(MailStore.first(params, "folder")), Boolean.parseBoolean(MailStore.first(params, "mark_read")),
                        MailStore.values(params, "apply_to"));
                send(exchange, 200, new JSONObject().put("id", filter.id));
                return;
            }
            case "addressbook":
                send(exchange, 200, addressBook(account));
                return;
            case "addressbook/add":
                account.contacts.add(new MailStore.Contact(MailStore.first(params, "contact_email"), MailStore.first(params, "contact_name")));
                send(exchange, 200, new JSONObject());
                return;
            case "folders/create":
            case "folders/rename":
            case "folders/delete": {
                String folderId = MailStore.first(params, "folder");
                MailStore.Folder folder = mStore.changeFolder(account, method.substring("folders/".length()),
                        folderId != null ? Long.valueOf(folderId) : null, MailStore.first(params, "name"));
                send(exchange, folder != null ? 200 : 400, folder != null ? new JSONObject().put("id", folder.id) : error("not_user_folder"));
                return;
            }
            case "phone/code": {
                String regToken = mStore.requestPhoneCode(account, MailStore.first(params, "phone"), MailStore.first(params, "reg_token_check"));
                if (regToken != null) {
                    System.out.println("Code for " + MailStore.first(params, "phone") + ": " + mStore.getPhoneCode(regToken).code);
                }
                send(exchange, regToken != null ? 200 : 400, regToken != null
                        ? new JSONObject().put("reg_token", regToken).put("code_length", 6).put("wait_seconds", 60) : error("phone_not_allowed"));
                return;
            }
            case "phone/confirm": {
                String check = mStore.confirmPhoneCode(account, MailStore.first(params, "reg_token"), MailStore.first(params, "code"));
                send(exchange, check != null ? 200 : 400, check != null ? new JSONObject().put("reg_token_check", check) : error("invalid_code"));
                return;
            }
            default:
                send(exchange, 404, error("unknown_method"));
        }
    }

    private void change(MailStore.Account account, MailStore.Message message, String method, Map<String, List<String>> params) {
        switch (method) {
            case "messages/move":
                message.folder = Long.parseLong(MailStore.first(params, "folder"));
                // Folder -1: deleted for good.
                if (message.folder == -1) {
                    account.messages.remove(message.id);
                }
                break;
            case "messages/spam":
                message.folder = MailStore.SPAM;
                break;
            case "messages/nospam":
                message.folder = MailStore.INBOX;
                break;
            case "messages/unsubscribe":
                message.unsubscribed = true;
                account.unsubscribed.add(message.fromEmail);
                break;
            default:
                boolean value = "1".equals(MailStore.first(params, "value"));
                if ("unread".equals(MailStore.first(params, "flag"))) {
                    message.unread = value;
                } else {
                    message.flagged = value;
                }
        }
    }

    private JSONObject register(Map<String, List<String>> params) throws JSONException {
        String email = MailStore.first(params, "login");
        String domain = MailStore.first(params, "domain");
        if (email != null && domain != null && email.indexOf('@') < 0) {
            email = email + "@" + domain;
        }
        JSONObject errors = new JSONObject();
        if (email == null || mStore.getAccount(email) != null) {
            errors.put("email_exist", true);
        }
        if (MailStore.first(params, "password") == null) {
            errors.put("password", true);
        }
        if (errors.length() > 0) {
            return new JSONObject().put("errors", errors);
        }
        MailStore.Account account = mStore.addAccount(email, MailStore.first(params, "password"));
        account.name = MailStore.first(params, "name");
        return new JSONObject().put("email", account.email).put("libverify", false);
    }

    private MailStore.Folder folder(HttpExchange exchange, MailStore.Account account, String token,
                                    Map<String, List<String>> params, String name) throws IOException, JSONException {
        long id = Long.parseLong(MailStore.first(params, name));
        MailStore.Folder folder = account.folders.get(id);
        if (folder == null) {
            send(exchange, 404, error("folder_not_exist").put("folder", id));
        } else if (folder.password != null && !folder.unlockedBy.contains(token)) {
            send(exchange, 403, error("folder_access_denied").put("folder", id));
            return null;
        }
        return folder;
    }

    private static <T> List<T> page(List<T> items, Map<String, List<String>> params) {
        String offsetParam = MailStore.first(params, "offset");
        String limitParam = MailStore.first(params, "limit");
        int offset = Math.min(offsetParam != null ? Integer.parseInt(offsetParam) : 0, items.size());
        int limit = limitParam != null ? Integer.parseInt(limitParam) : items.size();
        return new ArrayList<>(items.subList(offset, Math.min(items.size(), offset + Math.max(0, limit))));
    }

    private JSONArray folders(MailStore.Account account) throws JSONException {
        JSONArray result = new JSONArray();
        for (MailStore.Folder folder : account.folders.values()) {
            List<MailStore.Message> messages = account.inFolder(folder.id);
            int unread = 0;
            for (MailStore.Message message : messages) {
                unread += message.unread ? 1 : 0;
            }
            boolean hasChildren = false;
            for (MailStore.Folder other : account.folders.values()) {
                hasChildren |= other.parent == folder.id;
            }
            result.put(new JSONObject().put("id", folder.id).put("name", folder.name)
                    .put("messages_unread", unread).put("messages_total", messages.size())
                    .put("threads_unread", unread).put("threads_total", threadCount(account, folder.id))
                    .put("parent", folder.parent).put("child", hasChildren)
                    .put("security", folder.password != null).put("system", folder.system));
        }
        return result;
    }

    /**
     * The threads and single messages of the folder's thread list (its meta threads left out).
     */
    private int threadCount(MailStore.Account account, long folderId) throws JSONException {
        int count = 0;
        for (JSONObject item : threadItems(account, folderId)) {
            count += "metathread".equals(item.optString("type")) ? 0 : 1;
        }
        return count;
    }

    /**
     * The folder's thread list: meta threads (inbox only), then threads and single messages,
     * newest first.
     */
    private List<JSONObject> threadItems(MailStore.Account account, long folderId) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        if (folderId == MailStore.INBOX && account.threadsEnabled) {
            for (long metaFolder : META_THREAD_FOLDERS) {
                List<MailStore.Message> messages = account.inFolder(metaFolder);
                if (!messages.isEmpty()) {
                    items.add(metaThread(account.folders.get(metaFolder), messages));
                }
            }
        }
        Map<String, List<MailStore.Message>> threads = new LinkedHashMap<>();
        for (MailStore.Message message : account.inFolder(folderId)) {
            if (!threads.containsKey(message.threadId)) {
                List<MailStore.Message> all = new ArrayList<>();
                for (MailStore.Message other : account.messages.values()) {
                    if (message.threadId.equals(other.threadId)) {
                        all.add(other);
                    }
                }
                MailStore.sortNewestFirst(all);
                threads.put(message.threadId, all);
            }
        }
        for (Map.Entry<String, List<MailStore.Message>> thread : threads.entrySet()) {
            List<MailStore.Message> messages = thread.getValue();
            if (messages.size() == 1) {
                items.add(new JSONObject().put("id", messages.get(0).id).put("base_message", messageObject(messages.get(0))));
            } else {
                items.add(thread(thread.getKey(), messages));
            }
        }
        return items;
    }

    private JSONObject thread(String id, List<MailStore.Message> messages) throws JSONException {
        Map<Long, List<MailStore.Message>> byFolder = new LinkedHashMap<>();
        for (MailStore.Message message : messages) {
            if (!byFolder.containsKey(message.folder)) {
                byFolder.put(message.folder, new ArrayList<MailStore.Message>());
            }
            byFolder.get(message.folder).add(message);
        }
        JSONArray representations = new JSONArray();
        for (Map.Entry<Long, List<MailStore.Message>> entry : byFolder.entrySet()) {
            MailStore.Message last = entry.getValue().get(0);
            int unread = 0;
            int flagged = 0;
            boolean attach = false;
            for (MailStore.Message message : entry.getValue()) {
                unread += message.unread ? 1 : 0;
                flagged += message.flagged ? 1 : 0;
                attach |= !message.parts.isEmpty();
            }
            representations.put(new JSONObject().put("folder", entry.getKey()).put("last_message_id", last.id)
                    .put("subject", last.subject).put("snippet", last.snippet()).put("date", last.date)
                    .put("correspondents", correspondents(last))
                    .put("flags", new JSONObject().put("unread", unread > 0).put("flagged", flagged > 0)
                            .put("reply", last.replied).put("forward", last.forwarded).put("attach", attach))
                    .put("length", entry.getValue().size()).put("length_unread", unread).put("length_flagged", flagged));
        }
        return new JSONObject().put("type", "thread").put("id", id).put("priority", messages.get(0).priority)
                .put("length", messages.size()).put("representations", representations);
    }

    private JSONObject metaThread(MailStore.Folder folder, List<MailStore.Message> messages) throws JSONException {
        JSONArray domains = new JSONArray();
        int unread = 0;
        for (MailStore.Message message : messages) {
            unread += message.unread ? 1 : 0;
            String domain = message.fromEmail.substring(message.fromEmail.indexOf('@') + 1);
            if (domains.length() < 3 && !domains.toString().contains("\"" + domain + "\"")) {
                domains.put(domain);
            }
        }
        return new JSONObject().put("type", "metathread").put("category", folder.name.toLowerCase(Locale.ENGLISH))
                .put("folder_id", folder.id).put("folder_name", folder.name).put("last_domains", domains)
                .put("new_emails_count", unread).put("date", messages.get(0).date).put("priority", 3)
                .put("last_message_id", messages.get(0).id).put("unread_count", unread)
                .put("messages_count", messages.size());
    }

    private static JSONObject correspondents(MailStore.Message message) throws JSONException {
        JSONArray to = new JSONArray();
        for (String address : message.to) {
            to.put(new JSONObject().put("name", "").put("email", address));
        }
        JSONArray cc = new JSONArray();
        for (String address : message.cc) {
            cc.put(new JSONObject().put("name", "").put("email", address));
        }
        return new JSONObject()
                .put("from", new JSONArray().put(new JSONObject().put("name", message.fromName != null ? message.fromName : message.fromEmail)
                        .put("email", message.fromEmail)))
                .put("to", to).put("cc", cc);
    }

    private static JSONObject flags(MailStore.Message message) throws JSONException {
        return new JSONObject().put("unread", message.unread).put("flagged", message.flagged)
                .put("reply", message.replied).put("forward", message.forwarded).put("attach", !message.parts.isEmpty());
    }

    /**
     * A message as the new API sends it.
     */
    private static JSONObject messageObject(MailStore.Message message) throws JSONException {
        return new JSONObject().put("id", message.id).put("folder", message.folder).put("flags", flags(message))
                .put("correspondents", correspondents(message)).put("subject", message.subject)
                .put("snippet", message.snippet()).put("date", message.date).put("priority", message.priority)
                .put("thread_id", message.threadId);
    }

    /**
     * A message as the old API sends it: a positional array with URL-encoded texts.
     */
    private static JSONArray messageArray(MailStore.Message message) throws JSONException {
        Object[] fields = new Object[29];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = 0;
        }
        fields[0] = message.id;
        fields[1] = message.unread ? 1 : 0;
        fields[2] = message.priority;
        fields[3] = message.replied ? 1 : 0;
        fields[4] = message.forwarded ? 1 : 0;
        fields[6] = message.parts.isEmpty() ? 0 : 1;
        fields[7] = encode(address(message.fromName, message.fromEmail));
        fields[9] = encode(message.subject);
        fields[10] = message.date;
        fields[15] = message.flagged ? 1 : 0;
        fields[16] = message.folder;
        StringBuilder to = new StringBuilder();
        for (String address : message.to) {
            to.append(to.length() > 0 ? ", " : "").append(address);
        }
        fields[21] = encode(to.toString());
        fields[28] = message.snippet();
        JSONArray array = new JSONArray();
        for (Object field : fields) {
            array.put(field);
        }
        return array;
    }

    /**
     * A message with its body; a sender who is not in the account's contacts comes with a card
     * ("contact": name and "mailto:" address) that the app offers to save.
     */
    private static JSONObject content(MailStore.Account account, MailStore.Message message) throws JSONException {
        JSONArray attaches = new JSONArray();
        StringBuilder inline = new StringBuilder();
        for (MailStore.Part part : message.parts) {
            attaches.put(new JSONObject().put("PartID", part.id).put("FileId", JSONObject.NULL)
                    .put("FileName", encode(part.name)).put("Subject", "").put("OriginalBodyLen", part.data.length)
                    .put("FileSize", String.valueOf(part.data.length)).put("ContentType", part.contentType)
                    .put("ShowThumbnail", part.contentType.startsWith("image/") ? 1 : 0));
            if (part.cid != null) {
                inline.append(inline.length() > 0 ? "," : "").append('"').append(part.id).append("\":\"cid:").append(part.cid).append('"');
            }
        }
        JSONArray linked = new JSONArray();
        for (String attach : message.linked) {
            linked.put(new JSONObject(attach));
        }
        boolean known = message.fromEmail.equals(account.email);
        for (MailStore.Contact contact : account.contacts) {
            known |= contact.email.equalsIgnoreCase(message.fromEmail);
        }
        return new JSONObject().put("id", message.id).put("folder", message.folder)
                .putOpt("contact", known ? null : new JSONObject().put("name", message.fromName != null ? message.fromName : message.fromEmail)
                        .put("email", "mailto:" + message.fromEmail))
                .put("correspondents", correspondents(message)).put("subject", message.subject).put("date", message.date)
                .put("flags", flags(message)).put("can_unsubscribe", !message.unsubscribed && message.folder == MailStore.MAILINGS)
                .put("body_html", message.bodyHtml != null ? message.bodyHtml : "")
                .put("body_plain", message.bodyPlain != null ? message.bodyPlain : "")
                .put("attaches", attaches).put("attaches_new", linked).put("map_inline_img", inline.toString());
    }

    private void search(HttpExchange exchange, MailStore.Account account, Map<String, List<String>> params,
                        boolean objects) throws IOException, JSONException {
        List<MailStore.Message> found = new ArrayList<>();
        String folder = MailStore.first(params, "folder");
        for (MailStore.Message message : account.messages.values()) {
            if (inSearchFolder(message, folder == null ? -1 : Long.parseLong(folder))
                    && matches(message.subject + " " + message.snippet() + " " + message.fromEmail, MailStore.first(params, "q"))
                    && matches(address(message.fromName, message.fromEmail), MailStore.first(params, "from"))
                    && matches(String.valueOf(message.to), MailStore.first(params, "to"))
                    && matches(message.subject, MailStore.first(params, "subject"))
                    && flag(message.unread, MailStore.first(params, "unread"))
                    && flag(message.flagged, MailStore.first(params, "flagged"))
                    && flag(!message.parts.isEmpty(), MailStore.first(params, "attach"))) {
                found.add(message);
            }
        }
        MailStore.sortNewestFirst(found);
        JSONArray items = new JSONArray();
        for (MailStore.Message message : page(found, params)) {
            items.put(objects ? messageObject(message) : messageArray(message));
        }
        send(exchange, 200, new JSONObject().put("total", found.size()).put("messages", items));
    }

    /**
     * -1: every folder; the virtual folders -2, -3 and -4: the unread, flagged and with-attachment
     * mails of every folder.
     */
    private static boolean inSearchFolder(MailStore.Message message, long folder) {
        if (folder == -2) {
            return message.unread;
        } else if (folder == -3) {
            return message.flagged;
        } else if (folder == -4) {
            return !message.parts.isEmpty();
        }
        return folder == -1 || folder == message.folder;
    }

    /**
     * A flag the search names ("true" or "false") must hold as named.
     */
    private static boolean flag(boolean value, String query) {
        return query == null || value == Boolean.parseBoolean(query);
    }

    private static boolean matches(String text, String query) {
        return query == null || query.isEmpty()
                || (text != null && text.toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH)));
    }

    private static JSONArray filters(MailStore.Account account) throws JSONException {
        JSONArray result = new JSONArray();
        int order = 0;
        for (MailStore.Filter filter : account.filters.values()) {
            JSONArray conditions = new JSONArray();
            for (String from : filter.froms) {
                conditions.put(new JSONObject().put("name", "from").put("value", from));
            }
            MailStore.Folder folder = account.folders.get(filter.folder);
            result.put(new JSONObject().put("id", filter.id).put("enabled", filter.enabled).put("folder", filter.folder)
                    .put("folder_name", folder != null ? folder.name : "").put("mark_read", filter.markRead)
                    .put("order", order++).put("conditions", conditions));
        }
        return result;
    }

    /**
     * The account's contacts and, after them, everyone it has written to or heard from.
     */
    private static JSONObject addressBook(MailStore.Account account) throws JSONException {
        Map<String, String> contacts = new LinkedHashMap<>();
        for (MailStore.Contact contact : account.contacts) {
            contacts.put(contact.email, contact.name);
        }
        for (MailStore.Message message : account.messages.values()) {
            if (message.folder == MailStore.SENT) {
                for (String address : message.to) {
                    if (!contacts.containsKey(address)) {
                        contacts.put(address, "");
                    }
                }
            } else if (!contacts.containsKey(message.fromEmail)) {
                contacts.put(message.fromEmail, message.fromName != null ? message.fromName : "");
            }
        }
        JSONArray result = new JSONArray();
        for (Map.Entry<String, String> contact : contacts.entrySet()) {
            result.put(new JSONObject().put("email", contact.getKey()).put("name", contact.getValue()));
        }
        return new JSONObject().put("contacts", result);
    }

    private static String address(String name, String email) {
        return name == null || name.isEmpty() ? email : "\"" + name + "\" <" + email + ">";
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text != null ? text : "", "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject error(String reason) throws JSONException {
        return new JSONObject().put("error", reason);
    }

    private static String session(HttpExchange exchange, Map<String, List<String>> params) {
        String token = MailStore.first(params, "token");
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (token == null && cookie != null) {
            for (String item : cookie.split(";")) {
                if (item.trim().startsWith("session=")) {
                    token = item.trim().substring("session=".length());
                }
            }
        }
        return token;
    }

    private static Map<String, List<String>> parse(String query) throws UnsupportedEncodingException {
        Map<String, List<String>> result = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return result;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, "UTF-8");
            String value = eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "";
            if (!result.containsKey(name)) {
                result.put(name, new ArrayList<String>());
            }
            result.get(name).add(value);
        }
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void sendPart(HttpExchange exchange, MailStore.Part part) throws IOException {
        if (part == null) {
            send(exchange, 404, "{\"error\":\"part_not_exist\"}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", part.contentType);
        exchange.sendResponseHeaders(200, part.data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(part.data);
        out.close();
    }

    private static void send(HttpExchange exchange, int code, Object json) throws IOException {
        byte[] bytes = String.valueOf(json).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}

/*
 * Base of every request to the mail server. It builds the URL and form body from annotations,
 * attaches the account's session token, and turns the HTTP answer into a CommandStatus. It fills
 * NetworkCommand's hooks: buildUri, setUpSession and getRequestBody prepare the request, and
 * onResponse, onBadSession or onNetworkError turn its outcome into a status. onResponse hands the
 * answer to a ResponseProcessor with this command as the callback, which calls back onSuccess for
 * a 200 or onBadSession(Response) for a rejected session. T is only the type that getOkData casts
 * an OK status's data to.
 */
package ru.pelraro.mailbox.cmd.server;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLConnection;

/**
 * A request to the mail server for one account. The URL is built from the class's
 * {@link ServerHost} and {@link UrlPath} and the params' {@link Param} fields; the answer goes
 * through a {@link ResponseProcessor}, and a successful one through
 * {@link #onPostExecuteRequest}.
 */
@ServerHost
public abstract class BaseServerCommand<P extends MailboxParams, T> extends NetworkCommand<P, CommandStatus<?>>
        implements NetworkCommand.Callback {

    public static final String ACCOUNT_TYPE = "com.my.mail";
    public static final String AUTH_TOKEN_TYPE = "ru.pelraro";

    private final ServerRequestBuilder mRequestBuilder;

    protected BaseServerCommand(Context context, P params) {
        super(context, params);
        // The host options come from the concrete class's ServerHost annotation, which is how
        // AuthTokenCommand turns off session and auth.
        mRequestBuilder = new ServerRequestBuilder(context, getClass().getAnnotation(ServerHost.class));
    }

    /**
     * The data of a successful answer, or a failure the command reports as an ERROR status.
     */
    protected abstract Object onPostExecuteRequest(NetworkCommand.Response result) throws NetworkCommand.PostExecuteException;

    protected ServerApi.Version getServerApiVersion() {
        return ServerApi.Version.LEGACY;
    }

    protected ResponseProcessor getResponseProcessor(NetworkCommand.Response result, ServerApi.Version serverApiVersion,
                                                     NetworkCommand.Callback callback) {
        return new ServerResponseProcessor(result, callback);
    }

    protected boolean needPlatformParams() {
        return true;
    }

    @SuppressWarnings("unchecked")
    public T getOkData(CommandStatus.OK<?> status) {
        // Unchecked cast: the caller must pass a status from this command, whose data
        // onPostExecuteRequest produced.
        return (T) status.getData();
    }

    protected ServerRequestBuilder getRequestBuilder() {
        return mRequestBuilder;
    }

    protected String getLogin() {
        // Null params give a null login, and getSession then finds no token.
        return getParams() != null ? getParams().getLogin() : null;
    }

    @Override
    protected Uri buildUri() throws NetworkCommand.BadSessionException {
        // Parts are added in a fixed order: host for the login, the API version's path, the
        // command path, GET fields, platform fields, and last the token.
        Uri.Builder builder = mRequestBuilder.createUriBuilder(getLogin());
        builder.appendEncodedPath(getServerApiVersion().getPath());
        String path = getUrlPath();
        if (path != null) {
            builder.appendEncodedPath(path);
        }
        appendParams(builder, HttpMethod.GET);
        if (needPlatformParams()) {
            mRequestBuilder.getPlatformSpecificParams(builder);
        }
        onSetupSessionInUrl(builder);
        return builder.build();
    }

    /**
     * The command's path below the API version: its {@link UrlPath}.
     */
    protected String getUrlPath() {
        // Null when the class has no UrlPath, and buildUri then adds no command path;
        // FolderChangeCommand's Request overrides this instead.
        UrlPath path = getClass().getAnnotation(UrlPath.class);
        return path != null ? path.path() : null;
    }

    protected void onSetupSessionInUrl(Uri.Builder parameters) throws NetworkCommand.BadSessionException {
        String session = getSession();
        if (session != null) {
            // The token goes into the query as well as into the cookie that setUpSession sets.
            parameters.appendQueryParameter("token", session);
        }
    }

    @Override
    protected void setUpSession(URLConnection urlConnection) throws NetworkCommand.BadSessionException {
        String session = getSession();
        if (session != null) {
            urlConnection.setRequestProperty("Cookie", "session=" + session);
        }
    }

    /**
     * The account's session from the account manager; null when the command sends none.
     */
    protected String getSession() throws NetworkCommand.BadSessionException {
        RequestOptions options = mRequestBuilder.getOptions();
        // Commands that use neither option never touch the account manager.
        if (!options.useSession() && !options.useAuth()) {
            return null;
        }
        String login = getLogin();
        String session = login == null ? null
                : AccountManager.get(getContext()).peekAuthToken(new Account(login, ACCOUNT_TYPE), AUTH_TOKEN_TYPE);
        // A missing token is fatal only when auth is required; this exception is what
        // onBadSession(BadSessionException) turns into NO_AUTH.
        if (session == null && options.useAuth()) {
            throw new NetworkCommand.BadSessionException("no session for " + login);
        }
        // With useAuth but not useSession, the token only has to exist and is not sent: the result
        // is null.
        return options.useSession() ? session : null;
    }

    @Override
    protected byte[] getRequestBody() throws IOException {
        Uri.Builder form = new Uri.Builder();
        // No POST fields at all gives a null body. Fields whose values are all null still give an
        // empty body, because any is set before the value is checked.
        if (!appendParams(form, HttpMethod.POST)) {
            return null;
        }
        String query = form.build().getEncodedQuery();
        try {
            // The form is encoded like a query string, for example
            // contact_email=a%40b.c&contact_name=N.
            return (query == null ? "" : query).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds the params' fields marked for the method; returns whether the params have any.
     */
    private boolean appendParams(Uri.Builder builder, HttpMethod method) {
        boolean any = false;
        P params = getParams();
        // The walk starts at the params' own class and climbs through its superclasses, so
        // inherited Param fields are sent too.
        for (Class<?> cls = params == null ? null : params.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                Param param = field.getAnnotation(Param.class);
                if (param == null || param.method() != method) {
                    continue;
                }
                any = true;
                // Needed because the fields are private and declared in other classes.
                field.setAccessible(true);
                try {
                    appendValue(builder, param.name(), field.get(Modifier.isStatic(field.getModifiers()) ? null : params));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return any;
    }

    private static void appendValue(Uri.Builder builder, String name, Object value) {
        // Null values, including null array or list items, add nothing.
        if (value == null) {
            return;
        }
        // Arrays and Iterables expand recursively into one parameter per item under the same name:
        // a Long array of 3 and 5 named apply_to gives apply_to=3&apply_to=5.
        if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                appendValue(builder, name, Array.get(value, i));
            }
        } else if (value instanceof Iterable) {
            for (Object item : (Iterable<?>) value) {
                appendValue(builder, name, item);
            }
        } else {
            // Other values are sent as String.valueOf renders them, so a boolean becomes true or
            // false and a long its decimal digits.
            builder.appendQueryParameter(name, String.valueOf(value));
        }
    }

    @Override
    protected CommandStatus<?> onResponse(NetworkCommand.Response response) {
        // A subclass can supply a different processor through getResponseProcessor; the API
        // version is passed along for that choice.
        return getResponseProcessor(response, getServerApiVersion(), this).process();
    }

    @Override
    protected CommandStatus<?> onBadSession(NetworkCommand.BadSessionException e) {
        // Reached when getSession found no required token before sending, so the user has to sign
        // in: NO_AUTH carries the login.
        return new CommandStatus.NO_AUTH<>(new AuthData(getLogin()));
    }

    @Override
    protected CommandStatus<?> onNetworkError(IOException e) {
        return new CommandStatus.ERROR<>(e);
    }

    @Override
    public CommandStatus<?> onSuccess(NetworkCommand.Response response) {
        try {
            // A PostExecuteException from parsing becomes ERROR, so a 200 with an unusable body
            // never reaches callers as OK.
            return new CommandStatus.OK<>(onPostExecuteRequest(response));
        } catch (NetworkCommand.PostExecuteException e) {
            return new CommandStatus.ERROR<>(e);
        }
    }

    @Override
    public CommandStatus<?> onBadSession(NetworkCommand.Response response) {
        // The server rejected the token. It is invalidated in the account manager, so the next
        // peekAuthToken no longer returns it, and the status is BAD_SESSION rather than NO_AUTH.
        String login = getLogin();
        if (login != null) {
            AccountManager manager = AccountManager.get(getContext());
            String session = manager.peekAuthToken(new Account(login, ACCOUNT_TYPE), AUTH_TOKEN_TYPE);
            if (session != null) {
                manager.invalidateAuthToken(ACCOUNT_TYPE, session);
            }
        }
        return new CommandStatus.BAD_SESSION<>(new AuthData(login));
    }

    protected static JSONObject parseObject(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // A null body makes the JSONObject constructor throw NullPointerException, so both
            // that case and malformed JSON end as PostExecuteException.
            return new JSONObject(response.getResponseBody());
        } catch (JSONException | NullPointerException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    /**
     * Reads the answers of the mail server: 200 is success, 304 not modified; a failure carries
     * {"error": reason, "folder": id} (or "recipient": address) in its body.
     */
    public static class ServerResponseProcessor extends ResponseProcessor {

        public ServerResponseProcessor(NetworkCommand.Response response, NetworkCommand.Callback callback) {
            super(response, callback);
        }

        @NonNull
        @Override
        public CommandStatus<?> process() {
            // Checks run in order: 200 and 304 first, then a 401 code or a bad_session reason,
            // then the named reasons, then SimpleErrorStatusFactory, and otherwise a generic
            // ERROR.
            int code = getResponse().getResponseCode();
            if (code == 200) {
                return getCallback().onSuccess(getResponse());
            }
            if (code == 304) {
                return new CommandStatus.NOT_MODIFIED<>();
            }
            JSONObject error = readError();
            String reason = error.optString("error", "");
            // 0 when the body has no folder field.
            long folder = error.optLong("folder", 0);
            // A 401 counts as a bad session whatever the body says.
            if (code == 401 || "bad_session".equals(reason)) {
                return getCallback().onBadSession(getResponse());
            } else if ("invalid_login".equals(reason)) {
                return new CommandStatus.ERROR_INVALID_LOGIN<>();
            } else if ("folder_access_denied".equals(reason)) {
                return new CommandStatus.FOLDER_ACCESS_DENIED(folder);
            } else if ("folder_not_exist".equals(reason)) {
                return new MailCommandStatus.ERROR_FOLDER_NOT_EXIST(folder);
            } else if ("invalid_recipient".equals(reason)) {
                return new MailCommandStatus.ERROR_INVALID_RECIPIENT(error.optString("recipient"));
            } else if ("imap_activation_not_ready".equals(reason)) {
                return new MailCommandStatus.IMAP_ACTIVATION_NOT_READY<>();
            } else if ("switch_to_imap".equals(reason)) {
                return new MailCommandStatus.SWITCH_TO_IMAP<>();
            }
            MailCommandStatus.SimpleErrorStatusFactory simpleError = MailCommandStatus.SimpleErrorStatusFactory.get(reason);
            if (simpleError != null) {
                return simpleError.create();
            }
            // An unmatched reason is appended after the code, so the message reads HTTP, then the
            // code, then the reason text.
            return new CommandStatus.ERROR<>(new IOException("HTTP " + code + (TextUtils.isEmpty(reason) ? "" : " " + reason)));
        }

        private JSONObject readError() {
            String body = getResponse().getResponseBody();
            if (body != null) {
                try {
                    return new JSONObject(body);
                } catch (JSONException ignored) {
                    // not a JSON answer: only the code tells the failure
                }
            }
            // An empty object makes every opt lookup return its default: an empty reason and
            // folder 0.
            return new JSONObject();
        }
    }
}

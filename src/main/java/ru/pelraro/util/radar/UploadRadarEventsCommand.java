/*
 * Uploads a batch of radar events to the radar host's batch path, with no session, authorization
 * or account domain. Params turns the events into one JSON array sent as the POST field batch,
 * next to the GET fields p and email. The reply body is not read: a response code of 200 maps to
 * OK, any other to ERROR, and the result is an empty CommandResult.
 */
package ru.pelraro.util.radar;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.net.URLConnection;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.CommandResult;
import ru.pelraro.mailbox.cmd.server.BaseServerCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.HttpMethod;
import ru.pelraro.mailbox.cmd.server.MailboxParams;
import ru.pelraro.mailbox.cmd.server.NetworkCommand;
import ru.pelraro.mailbox.cmd.server.Param;
import ru.pelraro.mailbox.cmd.server.ResponseProcessor;
import ru.pelraro.mailbox.cmd.server.ServerApi;
import ru.pelraro.mailbox.cmd.server.ServerHost;
import ru.pelraro.mailbox.cmd.server.UrlPath;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@ServerHost(useSession = false, useAuth = false, useAccountDomain = false, prefix = "radar", defaultScheme = com.my.mail.R.string.radar_default_scheme, defaultHost = com.my.mail.R.string.radar_default_host)
@UrlPath(path = "batch")
@LogConfig(logLevel = Level.D, logTag = "UploadRadarEventsCommand")
public class UploadRadarEventsCommand extends BaseServerCommand {

    private static final Log log = Log.getLog(UploadRadarEventsCommand.class);

    @Override
    protected void onSetupSessionInUrl(Uri.Builder parameters) throws NetworkCommand.BadSessionException {
        // Do nothing here
    }

    @Override
    protected void setUpSession(URLConnection urlConnection) throws NetworkCommand.BadSessionException {
        // Do nothing here
    }

    public UploadRadarEventsCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    @NonNull
    protected Object onPostExecuteRequest(NetworkCommand.Response result) throws NetworkCommand.PostExecuteException {
        return buildResult(result);
    }

    @NonNull
    protected CommandResult buildResult(NetworkCommand.Response result) throws NetworkCommand.PostExecuteException {
        // Subclasses may override this; here the response body is ignored.
        return new CommandResult();
    }

    @Override
    protected ResponseProcessor getResponseProcessor(NetworkCommand.Response result, ServerApi.Version serverApiVersion, NetworkCommand.Callback callback) {
        return new ResponseProcessor(result, callback) {
            @Override
            public CommandStatus<?> process() {
                // Only exactly 200 counts as success; any other code, including 204 or other 2xx
                // codes, is reported as an error.
                switch (getResponse().getResponseCode()) {
                    case 200:
                        return new CommandStatus.OK<>();
                    default:
                        return new CommandStatus.ERROR<>();
                }
            }
        };
    }


    @Override
    protected boolean needPlatformParams() {
        return false;
    }

    public static class Params extends MailboxParams {

        /**
         * Static constant, so every request sends p=androidmail.
         */
        @Param(method = HttpMethod.GET, name = "p")
        private static final String CLIENT = "androidmail";
        @Param(method = HttpMethod.GET, name = "email")
        private final String mEmail;
        @Param(method = HttpMethod.POST, name = "batch")
        private final String mEvents;

        public Params(String account, Collection<RadarEvent> events) {
            // Events are turned into a JSON string once here, so later changes to the collection
            // or its maps do not change the request.
            super(null);
            mEmail = account;
            mEvents = getBatchArray(events);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Equality rests on the email and the serialized batch text, so the same events in a
            // different order make unequal params.
            if (o == null || getClass() != o.getClass()) return false;

            Params params = (Params) o;

            // mEmail is null for events without an "account" parameter.
            return super.equals(o) && TextUtils.equals(mEmail, params.mEmail) && mEvents.equals(params.mEvents);
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // A null email hashes as 0, matching TextUtils.equals, which treats two nulls as
            // equal.
            result = 31 * result + (mEmail != null ? mEmail.hashCode() : 0);
            result = 31 * result + mEvents.hashCode();
            return result;
        }

        private String getBatchArray(Collection<RadarEvent> events) {
            // Array order follows the collection's iteration order.
            JSONArray array = new JSONArray();
            for (RadarEvent event : events) {
                array.put(eventToJson(event));
            }
            return array.toString();
        }

        private JSONObject eventToJson(RadarEvent event) {
            // Example: name open with params {folder: inbox} gives
            // {"t":"open","v":"0","dwh":{"folder":"inbox"}}; the account is not part of the event
            // and goes only in the email field.
            JSONObject json = new JSONObject();
            try {
                json.put("t", event.getName());
                json.put("v", "0");
                JSONObject params = new JSONObject();
                for (Map.Entry<String, String> entry : event.getParams().entrySet()) {
                    params.put(entry.getKey(), entry.getValue());
                }
                json.put("dwh", params);
            } catch (JSONException e) {
                // On a JSONException the partly filled object is still returned and added to the
                // batch.
                log.e("error while transforming to json", e);
            }
            return json;
        }
    }
}

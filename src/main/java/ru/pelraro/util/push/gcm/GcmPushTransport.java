/*
 * Push transport built on Firebase Instance ID. It keeps the current token in memory and in a
 * TokenStorage, and every access goes through mTokenLock. Register and unregister run on
 * AsyncTasks, and mPerformingRequest makes a second call fail fast while one is in flight. Each
 * result is reported through the base class's notify methods. The Play Services availability check
 * and the Firebase calls run inside a SafePackageInfoQuery request. Incoming RemoteMessages become
 * PushMessages, and the caller is blocked until every handler has finished.
 */
package ru.pelraro.util.push.gcm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.PushMessage;
import ru.pelraro.util.push.PushMessagesTransport;
import ru.pelraro.utils.safeutils.FailureCallback;
import ru.pelraro.utils.safeutils.SafePackageInfoQuery;

@LogConfig(logLevel = Level.D, logTag = "GcmPushTransport")
public class GcmPushTransport extends PushMessagesTransport {
    private static final Log LOG = Log.getLog(GcmPushTransport.class);

    /**
     * saveExpiredToken takes no argument. Registration calls it just before saveToken writes the
     * new token, and both calls happen under mTokenLock.
     */
    public interface TokenStorage {
        void saveExpiredToken();

        String loadToken();

        @Nullable
        String loadExpiredToken();

        void saveToken(String token);

        void clearToken();

        void clearExpiredToken();
    }

    /**
     * Guards mToken together with the storage calls, so the in-memory and stored tokens change as
     * one step.
     */
    private final Object mTokenLock = new Object();
    private final TokenStorage mTokenStorage;
    private final SafePackageInfoQuery.Request mPackageManager;
    /**
     * Seeded from storage in the constructor. It is written by registration and by clearToken.
     */
    private String mToken;
    /**
     * Set in onPreExecute and cleared in onPostExecute, which spans a whole register or
     * unregister. It is volatile because register and unregister lock the transport object, not
     * mTokenLock.
     */
    private volatile boolean mPerformingRequest;

    public GcmPushTransport(Context context, TokenStorage storage) {
        super(context);
        mTokenStorage = storage;
        mToken = mTokenStorage.loadToken();
        mPackageManager = SafePackageInfoQuery.from(context);
    }

    @Override
    public AvailabilityCheckResult getAvailability() {
        // The handler asks Play Services for a result code. PlayServicesNotAvailableResult is
        // passed as the request's default.
        return mPackageManager.withHandler(new AvailabilityCheckHandler()).withDefault(new PlayServicesNotAvailableResult()).execute();
    }

    @Nullable
    @Override
    public String getToken() {
        synchronized (mTokenLock) {
            return mToken;
        }
    }

    @Nullable
    @Override
    public String getExpiredToken() {
        synchronized (mTokenLock) {
            // The expired token is read from storage on each call rather than cached.
            return mTokenStorage.loadExpiredToken();
        }
    }

    @Override
    public void clearToken() {
        synchronized (mTokenLock) {
            mToken = null;
            // Clears the expired and the current stored token along with the in-memory one.
            mTokenStorage.clearExpiredToken();
            mTokenStorage.clearToken();
        }
    }

    @Override
    public synchronized boolean register() {
        boolean started = false;
        // AsyncTask.execute runs onPreExecute before returning, so the flag is already set when
        // the next synchronized caller checks it.
        if (!mPerformingRequest) {
            RegisterAsyncTask task = new RegisterAsyncTask();
            // The sender id resource becomes params[0], which performRegister reads as
            // senderId[0].
            task.execute(getContext().getString(com.my.mail.R.string.push_sender_id));
            started = true;
        } else {
            // A call made while a request is running returns false. Listeners get a
            // CallDroppedException through notifyCannotRegister.
            notifyCannotRegister(new CallDroppedException());
        }
        return started;
    }

    @Override
    public synchronized void unregister() {
        if (!mPerformingRequest) {
            UnregisterAsyncTask task = new UnregisterAsyncTask();
            task.execute();
        } else {
            notifyCannotUnregister(new CallDroppedException());
        }
    }

    void notifyPushIntentReceived(RemoteMessage message) {
        PushMessage pushMessage = PushProcessor.makePushMessage(getContext(), message);
        // PushProcessor returning null means the message is dropped without any handler running.
        if (pushMessage != null) {
            List<Future<Void>> handlers = handlePushMessageReceiveEvent(pushMessage);
            waitAllHandlers(handlers);
        }

    }

    /**
     * Blocks the calling thread until every future finishes. A failed or interrupted handler is
     * logged, and the loop moves on to the remaining ones.
     */
    private void waitAllHandlers(List<Future<Void>> handlers) {
        for (Future<Void> handler : handlers) {
            try {
                handler.get();
            } catch (InterruptedException | ExecutionException e) {
                LOG.e("Unable to handling push message", e);
            }
        }
    }

    @LogConfig (logLevel = Level.D, logTag = "RegisterAsyncTask")
    private class RegisterAsyncTask extends AsyncTask<String, Void, Exception> {
        @Override
        protected void onPreExecute() {
            mPerformingRequest = true;
        }

        @Override
        protected Exception doInBackground(String... params) {
            // Throwables from the guarded call are wrapped into a plain Exception, so
            // onPostExecute gets a single error value.
            return mPackageManager.withHandler(new RegisterHandler(params)).mapError(new ThrowableExceptionHandler()).execute();
        }

        @Nullable
        private Exception performRegister(String senderId[]) {
            try {
                final String token = FirebaseInstanceId.getInstance().getToken(senderId[0], "FCM");
                synchronized (mTokenLock) {
                    // Calls saveExpiredToken before the new token is stored, all under the lock,
                    // so readers never see the storage half updated.
                    mTokenStorage.saveExpiredToken();
                    mToken = token;
                    LOG.d("New token received");
                    mTokenStorage.saveToken(mToken);
                }
                return null;
            } catch (IOException | SecurityException e) {
                // The exception is returned rather than thrown, so onPostExecute can pass it to
                // notifyCannotRegister.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception error) {
            mPerformingRequest = false;
            LOG.d("onPostExecute, new token is empty = " + TextUtils.isEmpty(mToken));
            if (error != null) {
                notifyCannotRegister(error);
            } else {
                // A request that succeeds but leaves mToken null or empty is still reported as
                // failure, with BadTokenException.
                if (TextUtils.isEmpty(mToken)) {
                    notifyCannotRegister(new BadTokenException());
                } else {
                    notifyRegistered();
                    LOG.d("onPostExecute, notifyRegistered");
                }
            }
        }

        private class RegisterHandler implements FailureCallback<PackageManager, Exception> {
            private final String[] mParams;

            public RegisterHandler(String... params) {
                mParams = params;
            }

            @Override
            public Exception call(PackageManager packageManager) {
                return performRegister(mParams);
            }
        }
    }

    @LogConfig (logLevel = Level.D, logTag = "UnregisterAsyncTask")
    private class UnregisterAsyncTask extends AsyncTask<Void, Void, Exception> {
        @Override
        protected void onPreExecute() {
            mPerformingRequest = true;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            return mPackageManager.withHandler(new UnregisterHandler()).mapError(new ThrowableExceptionHandler()).execute();
        }

        @Nullable
        private Exception performUnregister() {
            try {
                // The local token is cleared before the Firebase instance is deleted. If
                // deleteInstanceId throws, the stored tokens are already gone, but the error is
                // still reported.
                clearToken();
                FirebaseInstanceId.getInstance().deleteInstanceId();
                return null;
            } catch (IOException | SecurityException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception error) {
            mPerformingRequest = false;
            if (error == null) {
                notifyUnregistered();
                LOG.d("onPostExecute, notifyUnregistered");
            } else {
                notifyCannotUnregister(error);
            }
        }

        private class UnregisterHandler implements FailureCallback<PackageManager, Exception> {

            @Override
            public Exception call(PackageManager packageManager) {
                return performUnregister();
            }
        }
    }


    private static class ThrowableExceptionHandler implements FailureCallback<Throwable, Exception> {

        @Override
        public Exception call(Throwable throwable) {
            return new Exception(throwable);
        }
    }

    private class AvailabilityCheckHandler implements FailureCallback<PackageManager, AvailabilityCheckResult> {
        @Override
        public AvailabilityCheckResult call(PackageManager packageManager) {
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext());
            return new PlayServicesAvailabilityCheckResult(resultCode);
        }
    }

    private static class PlayServicesAvailabilityCheckResult implements AvailabilityCheckResult {

        private final int mResultCode;

        private PlayServicesAvailabilityCheckResult(int resultCode) {
            mResultCode = resultCode;
        }

        @Override
        public boolean isAvailable() {
            // Code 0 is the Play Services success result, so any other code counts as unavailable.
            return mResultCode == 0;
        }
        @Override
        public boolean isUserRecoverable() {
            return GooglePlayServicesUtil.isUserRecoverableError(mResultCode);
        }

        @Override
        public void showUserRecoveryNotification(Context context) {
            GooglePlayServicesUtil.showErrorNotification(mResultCode, context);
        }
    }

    /**
     * isAvailable and isUserRecoverable both return false, and showUserRecoveryNotification does
     * nothing.
     */
    private static class PlayServicesNotAvailableResult implements AvailabilityCheckResult {

        @Override
        public boolean isAvailable() {
            return false;
        }

        @Override
        public boolean isUserRecoverable() {
            return false;
        }

        @Override
        public void showUserRecoveryNotification(Context context) {
        }
    }

    /**
     * A RuntimeException passed to listeners when register or unregister is refused because
     * another request is running.
     */
    private static class CallDroppedException extends RuntimeException {
        public CallDroppedException() {
            super("Call dropped because of another request being performed");
        }
    }
}

/*
 * Creates the CommonDataManager service for the last active profile login, gives the application
 * its MailResources and registers the manager as a lifecycle listener. A main-thread task is
 * posted rather than run inline, so the push-filter wiring happens after createDataManager has
 * returned its result. That task hooks push filter synchronisation to data changes and runs a
 * first sync.
 */
package ru.pelraro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ru.pelraro.mailbox.content.cache.MailResources;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.DefaultDataManagerImpl;
import ru.pelraro.utils.Locator;

class SetUpDataManager extends ServiceSetUp {

    @Override
    public Object createService(MailApplication app) {
        return createDataManager(app);
    }

    protected SetUpDataManager() {
        super(CommonDataManager.class);
    }

    public CommonDataManager createDataManager(MailApplication app) {
        DefaultDataManagerImpl commonDataManager = new DefaultDataManagerImpl(app, CommonDataManager.getLastActiveProfileLogin(app));
        app.setMailResources(new MailResources(commonDataManager, app.getResources()));
        app.getLifecycleHandler().addListener(commonDataManager);
        new Handler(Looper.getMainLooper()).post(new InitSyncCmdBuilderTask(app));
        return commonDataManager;
    }

    /**
     * Loads the stored push filters and connects their synchronisation to changes in data manager
     * resources.
     */
    private static class InitSyncCmdBuilderTask implements Runnable {

        private final Context mContext;

        public InitSyncCmdBuilderTask(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            // The object registered under PushFilterKey is cast, so it has to be a
            // PushFilterRegistry for this to succeed.
            PushFilterRegistry pushFilterRegistry = (PushFilterRegistry) Locator.from(mContext).locate(PushFilterKey.class);
            CommonDataManager.from(mContext).registerObserver(new PushFilterObserver(pushFilterRegistry));
            // The filters stored before decide on the pushes from the start.
            pushFilterRegistry.getSynchronizer().synchronize(null);
        }
    }
}

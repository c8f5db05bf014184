/*
 * Maps signal indicator kinds to callbacks and switches them on or off together by adding or
 * removing each callback on the connection class manager located for that kind. The map is read
 * and written only while synchronized on this object.
 */
package ru.pelraro;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.utils.Locator;

public class SignalIndicatorManager {

    private final Context context;
    /**
     * One callback per notifier; registering the same notifier again replaces the previous
     * callback.
     */
    private final Map<SignalIndicatorNotifier, IndicatorCallback> indicatorCallbacks;

    public SignalIndicatorManager(Context context) {
        this.context = context;
        this.indicatorCallbacks = new HashMap<>();
    }

    public void registerIndicator(SignalIndicatorNotifier indicatorNotifier, IndicatorCallback callback) {
        synchronized (this) {
            indicatorCallbacks.put(indicatorNotifier, callback);
        }
    }

    /**
     * Applies to the notifiers registered at call time; ones registered later wait for the next
     * call. The manager is looked up in the locator on every call, and disabling also resets each
     * callback after removing it.
     */
    public void setIndicatorsEnabled(boolean enabled) {
        synchronized (this) {
            for (SignalIndicatorNotifier notifier : indicatorCallbacks.keySet()) {
                ConnectionClassManager manager = Locator.from(context).locate(notifier.getManagerClass());
                if (enabled) {
                    manager.addIndicator(indicatorCallbacks.get(notifier));
                } else {
                    manager.removeIndicator(indicatorCallbacks.get(notifier));
                    indicatorCallbacks.get(notifier).reset();
                }
            }
        }
    }

    public static boolean isAlphaOrDebugBuild() {
        return "release".equals("alpha") || "release".equals("branchAlpha") || "release".equals("debug");
    }

    /**
     * Each constant carries an id, a title and the manager class to look up; COMPOSITE uses the
     * base ConnectionClassManager class itself.
     */
    public enum SignalIndicatorNotifier {
        FACEBOOK(101,"Facebook signal indicator", FacebookConnectionClassManager.class),
        HARDWARE(102,"Hardware signale indicator", NetworkStateConnectionClassManager.class),
        NTP(103,"NTP signal indicator", SpeedTestConnectionClassManager.class),
        COMPOSITE(104,"Composite signal indicator", ConnectionClassManager.class);

        int id;
        String title;
        Class<? extends ConnectionClassManager> clazz;

        SignalIndicatorNotifier(int id, String title, Class<? extends ConnectionClassManager> clazz) {
            this.id = id;
            this.title = title;
            this.clazz = clazz;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public Class<? extends ConnectionClassManager> getManagerClass() {
            return clazz;
        }
    }
}

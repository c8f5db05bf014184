package ru.pelraro.utils.lifecycle;

/**
 * The application-wide lifecycle handler; the application registers it for its activity callbacks.
 */
public class ApplicationLifecycleHandler extends ActivityLifecycleHandler {

    /**
     * A listener of the application coming to the foreground and going to the background.
     */
    public interface ForegroundListener extends AppStateListener {
    }
}

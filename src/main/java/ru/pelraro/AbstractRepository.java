/*
 * Abstract holder of the current Configuration and of the request that delivers it. Callers reach
 * the single registered instance through from(), which MailApplication fills with a
 * ConfigurationRepository before its behaviour and analytics set-up steps run.
 */
package ru.pelraro;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.cmd.CommandCallbacks;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.utils.Locator;

/**
 * Holds the application's current configuration and the request that brings the next one.
 */
public abstract class AbstractRepository {

    public static AbstractRepository from(Context context) {
        return Locator.from(context).locate(AbstractRepository.class);
    }

    @NonNull
    public abstract Configuration getConfiguration();

    /**
     * The request of the configuration: observers get the configuration once it is loaded.
     */
    @NonNull
    public abstract CommandCallbacks<Configuration> getRequest();
}

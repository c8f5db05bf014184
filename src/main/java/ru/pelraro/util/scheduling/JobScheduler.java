/*
 * Contract for backends that schedule jobs and cancel them by unique id.
 */
package ru.pelraro.util.scheduling;

import android.support.annotation.NonNull;

public interface JobScheduler {

    void schedule(@NonNull JobParams params);

    void cancel(@NonNull String id);

}

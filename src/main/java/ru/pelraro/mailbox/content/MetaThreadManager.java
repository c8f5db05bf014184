/*
 * Contract for reading and editing meta threads. edit returns an editor for one thread or a list,
 * locateMetaThreads and getMetaThreads return command callbacks, and getMetaThreadsFromCache
 * returns a list directly.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.mailbox.cmd.CommandCallbacks;

public interface MetaThreadManager {

    @NonNull
    Editor<? extends Editor<?>> edit(@NonNull List<MetaThread> list);

    @NonNull
    Editor<? extends Editor<?>> edit(@NonNull MetaThread metaThread);

    @NonNull
    CommandCallbacks<Object> locateMetaThreads(@NonNull List<MailItem<?>> items);

    @NonNull
    CommandCallbacks<List<MetaThread>> getMetaThreads();

    @NonNull
    List<MetaThread> getMetaThreadsFromCache();
}

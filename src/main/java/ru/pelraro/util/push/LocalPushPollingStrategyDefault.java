/*
 * Works out which folder ids to poll for a mail account from the stored push filters. Filters are
 * loaded through the request arbiter and read synchronously. The result falls back to the single
 * folder 0 when filters are absent, the folder group filter is off, or loading fails.
 */
package ru.pelraro.util.push;

import android.content.Context;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.commons.collections4.CollectionUtils;

import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.database.pushfilters.LoadFiltersDbCommand;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.pushfilters.FilterAccessor;
import ru.pelraro.mailbox.content.pushfilters.PushFilter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "LocalPushPollingStrategyDefault")
public class LocalPushPollingStrategyDefault implements LocalPushPollingStrategy {

    private static final Log LOG = Log.getLog(LocalPushPollingStrategyDefault.class);

    @Override
    public Collection<Long> getCheckedFolders(Context context, String mailAccount) {
        final LoadFiltersDbCommand dbCommand = new LoadFiltersDbCommand(context);
        final Future<?> response =
                dbCommand.execute(RequestArbiter.fromContext(context));
        // Default result, a one-element list holding folder id 0.
        Collection<Long> folders = Collections.singletonList(0L);
        try {
            FilterAccessor groups = (FilterAccessor) ((AsyncDbHandler.CommonResponse<?, ?>) response.get()).getObj();
            // Folder-level selection applies only when filters loaded and the group switch for
            // folder filters is on.
            if (groups != null && groups.getGroupFilter(PushFilter.Type.FOLDER).getState()) {
                // Keeps folder filters matching this account with the true flag and maps each to
                // its item id. If none match, the result is empty, not the default [0].
                folders = CollectionUtils.collect(
                        CollectionUtils.select(
                                groups.get(PushFilter.Type.FOLDER),
                                new FilterAccessor.PushFilterByParams(mailAccount, true)
                        ),
                        FilterAccessor.CONVERTER_FILTERS_TO_ITEM_ID
                );
            }
        } catch (ExecutionException | InterruptedException e) {
            // Failures are only logged, and the caller gets the default [0].
            LOG.e("error while execution commands" + e);
        }
        return folders;
    }
}

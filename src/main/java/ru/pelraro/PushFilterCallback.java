/*
 * Receives the result of a push filter database command and always hands the holder a filter set.
 * That set is the loaded one on success, or an empty FilterAccessor on a failed status,
 * cancellation or error. The load callback is told only on success, before the holder is updated.
 */
package ru.pelraro;

import ru.pelraro.mailbox.cmd.CommandCallbacks;
import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.pushfilters.FilterAccessor;
import ru.pelraro.mailbox.content.pushfilters.PushFilterEntity;

public class PushFilterCallback implements CommandCallbacks.CommandCallback {

    private final PushFiltersHolder target;
    private final PushFilterLoader.LoadCallback loadCallback;

    public PushFilterCallback(PushFiltersHolder target, PushFilterLoader.LoadCallback loadCallback) {
        this.target = target;
        this.loadCallback = loadCallback;
    }

    @Override
    public void onDone(Object obj) {
        // Expects the command's result to be the database response; a result of another type
        // raises ClassCastException here.
        handleResponse((AsyncDbHandler.CommonResponse<PushFilterEntity, Integer>)obj);
    }

    public void handleResponse(AsyncDbHandler.CommonResponse<PushFilterEntity, Integer> response) {
        if (DatabaseCommand2.statusOK(response)) {
            final FilterAccessor filters = (FilterAccessor) response.getObj();
            loadCallback.onFiltersLoaded(filters);
            target.setFilters(filters);
        } else {
            target.setFilters(new FilterAccessor());
        }
    }

    @Override
    public void onCancelled() {
        target.setFilters(new FilterAccessor());
    }

    @Override
    public void onError(Exception exception) {
        target.setFilters(new FilterAccessor());
    }
}

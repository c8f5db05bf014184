/*
 * Shows at most one plate at the top of a RecyclerView list, picked from two permission plates and
 * the configured plates. reloadPlates rebuilds the candidates and takes the first one whose show
 * counter and visibility checker both agree. It then records a show and requests a sync of the
 * plate's statistics tracker; getItemCount is 1 with a plate and 0 without. Button callbacks
 * either move the plate to a child node and redraw, or run its left, right or close action and
 * clear it. A refresh-pending flag is set when a +1 starts and reset on any activity result, and
 * it stops showNextPlate from clearing meanwhile. A successful like or +1 caps the counter and
 * schedules a delayed clear.
 */
package ru.pelraro.fragments.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.facebook.network.connectionclass.ConnectionQuality;
import com.my.mail.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.AbstractRepository;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.connection.ConnectionClassListener;
import ru.pelraro.fragments.ShowCounter;
import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.Plate;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.util.RunCounter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "PlateAdapter")
public class PlateAdapter extends RecyclerView.Adapter implements ConnectionClassListener, PlateActionListener, AdapterEventListeners.StateListener, AdapterEventListeners.ShowNextListener, AdapterEventListeners.ReloadListener, AdapterEventListeners.ActivityResultListener {

    private static final Log LOG = Log.getLog(PlateAdapter.class);

    private final FragmentActivity activity;
    private final AbstractRepository configurationProvider;
    private final Application application;

    /**
     * The plate currently shown, or null; the item count, view type and every callback depend on
     * it.
     */
    private Plate plate;

    /**
     * Backs setRefreshPending and isRefreshPending; it is set when a +1 activity starts and reset
     * on any activity result.
     */
    private boolean panelShown = false;

    @NonNull
    private final ArrayList<Plate> plates = new ArrayList<>();

    /**
     * Posted after a successful like or +1; when it runs, it clears the plate unless a refresh is
     * pending.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            showNextPlate();
        }
    };

    public PlateAdapter(FragmentActivity activity) {
        this.activity = activity;
        this.application = activity.getApplication();
        // Resolved once; loadPlates reads the current configuration from it on each reload.
        configurationProvider = Locator.from(this.activity).locate(AbstractRepository.class);
    }

    @Analytics
    @Override
    public void onSkip() {
        FragmentActivity context = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        // Analytics params are read before the plate is closed, so they describe the plate being
        // skipped; with no plate, isError is true and nothing is logged.
        PlateState plateState = new PlateState(getCurrentPlate());
        params.put("panelName", String.valueOf(plateState.getPanelLabel("")));
        boolean isError = plateState.isError();
        params.put("viewCount", String.valueOf(getViewCount()));
        params.put("showSequenceIndex", String.valueOf(getSequenceIndex()));
        if (!(context instanceof AnalyticsExempt) && !isError) {
            AnalyticsTracker.from(context).logEvent("MessageListPanel_Skip_Action", params);
        }

        // The plate runs its close action first, then the list drops its only row.
        if (plate != null) {
            plate.close(getActivity(), plate);
            clearPlate();
        }
    }

    @Analytics
    @Override
    public void onCancelAction() {
        FragmentActivity context = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        PlateState plateState = new PlateState(getCurrentPlate());
        params.put("panelName", String.valueOf(plateState.getPanelLabel("")));
        boolean isError = plateState.isError();
        params.put("viewCount", String.valueOf(getViewCount()));
        params.put("showSequenceIndex", String.valueOf(getSequenceIndex()));
        if (!(context instanceof AnalyticsExempt) && !isError) {
            AnalyticsTracker.from(context).logEvent("MessageListPanel_action1_Action", params);
        }

        // When moveToLeftChild succeeds, the same plate stays and is redrawn with its new node;
        // otherwise its left action runs and the plate is removed.
        if (plate != null && plate.moveToLeftChild()) {
            notifyDataSetChanged();
        } else if (plate != null) {
            plate.executeLeft(getActivity(), plate);
            clearPlate();
        }
    }

    @Analytics
    @Override
    public void onOkAction() {
        FragmentActivity context = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        PlateState plateState = new PlateState(getCurrentPlate());
        params.put("panelName", String.valueOf(plateState.getPanelLabel("")));
        boolean isError = plateState.isError();
        params.put("viewCount", String.valueOf(getViewCount()));
        params.put("showSequenceIndex", String.valueOf(getSequenceIndex()));
        if (!(context instanceof AnalyticsExempt) && !isError) {
            AnalyticsTracker.from(context).logEvent("MessageListPanel_action2_Action", params);
        }

        // Works like onCancelAction, but follows the right branch.
        if (plate != null && plate.moveToRightChild()) {
            notifyDataSetChanged();
        } else if (plate != null) {
            plate.executeRight(getActivity(), plate);
            clearPlate();
        }
    }

    private Plate getCurrentPlate() {
        return plate;
    }

    private int getSequenceIndex() {
        // -1 here and 0 in getViewCount stand for the no-plate case; the index is taken for the
        // current days-of-use counter.
        return plate == null ? -1 : plate.getShowDaysSequence().getIndexWithinSequence(RunCounter.getDucCounter(activity));
    }

    private int getViewCount() {
        return plate == null ? 0 : plate.getCalculator(getApplication()).getCounter().getTimesShown();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the plate's bind delegate; 1 is returned with no plate, when
        // getItemCount is 0 anyway.
        return plate != null ? plate.getBindDelegate().getViewType() : 1;
    }

    /**
     * The plate chosen last time is replaced by a fresh search; with plates disabled there is
     * none, and a plate that goes away is removed from the list.
     */
    public void reloadPlates() {
        loadPlates();
        Plate previous = plate;
        plate = BaseSettingsActivity.isPlatesEnabled(activity) ? findActivePlate() : null;
        if (plate == null && previous != null) {
            notifyDataSetChanged();
        }
        // Each qualifying pick records a new show and notifies, even when it is the same plate as
        // before, so repeated reloads count repeated shows.
        if (plate != null) {
            showPlate(plate);
            notifyDataSetChanged();
            CommonDataManager.from(getActivity())
                    .getAdsManager()
                    .tracker(plate.getStatistics())
                    .showOnScroll()
                    .requestSync();
        }
    }

    /**
     * Rebuilt on every reload. The two permission plates are always added first, so they win over
     * configured plates in findActivePlate; they are added even when the configuration is null.
     */
    private void loadPlates() {
        plates.clear();
        Configuration configuration = configurationProvider.getConfiguration();
        plates.add(Plate.createExternalStoragePermissionPlate(configuration));
        plates.add(Plate.createContactsPermissionPlate(configuration));
        if (configuration != null) {
            plates.addAll(configuration.getPlates());
        }
    }

    @Analytics
    private void showPlate(Plate p) {
        // The counter is bumped before logging. The analytics part reads the plate field rather
        // than p, and reloadPlates assigns that field before calling here, so both refer to the
        // same plate and viewCount includes this show.
        ShowCounter counter = p.getCalculator(getApplication()).getCounter();
        LOG.d("Show plate " + p + " with counter " + counter);
        counter.recordShow();
        FragmentActivity context = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        PlateState plateState = new PlateState(getCurrentPlate());
        params.put("panelName", String.valueOf(plateState.getPanelLabel("")));
        boolean isError = plateState.isError();
        params.put("viewCount", String.valueOf(getViewCount()));
        params.put("showSequenceIndex", String.valueOf(getSequenceIndex()));
        if (!(context instanceof AnalyticsExempt) && !isError) {
            AnalyticsTracker.from(context).logEvent("MessageListPanel_View", params);
        }

    }

    /**
     * The first match in list order wins, and it must pass both the counter and the checker. null
     * means no plate qualifies.
     */
    private Plate findActivePlate() {
        for (Plate p : plates) {
            Plate.Type.ShowLogicCalculator calculator = p.getCalculator(getApplication());
            ShowCounter counter = calculator.getCounter();
            LOG.d("counter = " + counter);
            PlateVisibilityChecker checker = calculator.getChecker();
            LOG.d("checker = " + checker);
            boolean counterResult = counter.shouldShow();
            LOG.d("counterResult = " + counterResult);
            boolean checkerResult = checker.shouldBeShown(getActivity(), p);
            LOG.d("checkerResult = " + checkerResult);
            LOG.d("daysOfUsage = " + RunCounter.getDucCounter(activity));
            if (counterResult
                    && checkerResult) {
                return p;
            }
        }
        return null;
    }

    /**
     * Replaces the plate without recording a show or checking visibility; null hides the row.
     */
    public void setPlate(Plate plate) {
        this.plate = plate;
        notifyDataSetChanged();
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public Application getApplication() {
        return application;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPlateViewHolder(parent, viewType);
    }

    public PlateBindDelegate.PlateViewHolder createPlateViewHolder(ViewGroup parent, int viewType) {
        PlateBindDelegate.PlateViewHolder viewHolder;
        // With no plate, a default layout with the standard listeners is still returned, because
        // RecyclerView needs a holder; a warning with a stack trace is logged.
        if (plate != null) {
            viewHolder = plate.getBindDelegate().createViewHolder(parent, this);
        } else {
            LOG.w("Calling onCreateViewHolder with no current plate for type " + viewType, new Throwable());
            viewHolder = new PlateBindDelegate.PlateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.plate, parent, false),
                    new PlateBindDelegate.OkClickListener(this),
                    new PlateBindDelegate.CancelClickListener(this),
                    new PlateBindDelegate.CloseClickListener(this));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createPlateViewHolder creates every holder this adapter uses.
        bindPlateViewHolder((PlateBindDelegate.PlateViewHolder) holder, position);
    }

    public void bindPlateViewHolder(PlateBindDelegate.PlateViewHolder holder, int position) {
        if (plate != null) {
            plate.getBindDelegate().bindViewHolder(activity, holder, plate);
        }
    }

    @Override
    public int getItemCount() {
        return plate != null ? 1 : 0;
    }

    @Override
    public void onSaveState(Bundle outState) {
        // Only persistable plates are saved: the plate object goes in under a fixed key, then the
        // plate adds its own extra state.
        if (plate != null && plate.getBindDelegate().isPersistable()) {
            outState.putSerializable("extra_threads_plate_state_v2", plate);

            plate.onSaveInstantState(outState);
        }
    }

    @Override
    public void onRestoreState(Bundle savedState) {
        // Restores only the plate object; counters are not touched, so no show is recorded for a
        // restored plate.
        if (savedState.containsKey("extra_threads_plate_state_v2")) {
            plate = (Plate) savedState.getSerializable("extra_threads_plate_state_v2");
            assert plate != null;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onShowNext() {
        showNextPlate();
    }

    private void showNextPlate() {
        // While a +1 result is pending the plate stays, so both onShowNext and the delayed task do
        // nothing until onActivityResult resets the flag.
        if (!isRefreshPending()) {
            clearPlate();
        }
    }

    private void scheduleRefresh() {
        Handler handler = new Handler(Looper.getMainLooper());
        // Delays the clear by 2000 ms on the main thread; each call posts the same Runnable again.
        handler.postDelayed(refreshTask, 2000);
    }

    @Override
    public void onActivityResult(RequestCode requestCode, int resultCode, Intent data) {
        // Any result ends the pending state first, so a scheduled refresh can then clear the
        // plate.
        setRefreshPending(false);
        boolean isOkResult = Activity.RESULT_OK == resultCode;
        // Like results store the liked flag and schedule a clear whatever the result code. +1
        // results cap the counter and schedule a clear only on RESULT_OK with a plate shown.
        if (requestCode == RequestCode.FACEBOOK_LIKE) {
            com.facebook.d.a.a().a(requestCode.id(), resultCode, data);
            BaseSettingsActivity.setFacebookLiked(getApplication(), isOkResult);
            scheduleRefresh();
        } else if (requestCode == RequestCode.PLUS_ONE) {
            BaseSettingsActivity.setPlusOneClicked(activity, isOkResult);
            if (plate != null && isOkResult) {
                ShowCounter counter = plate.getCalculator(getApplication()).getCounter();
                counter.markLimitReached();
                scheduleRefresh();
            } else {
                LOG.d("isOkResult = false");
            }
        }
    }

    @Override
    public void setRefreshPending(boolean pending) {
        panelShown = pending;
    }

    public boolean isRefreshPending() {
        return panelShown;
    }

    public void clearPlate() {
        if (plate != null) {
            setPlate(null);
        }
    }

    @Override
    public void onConnectionClassChanged(ConnectionQuality quality) {
        reloadPlates();
    }

    @Override
    public void onPlusOneClick(Intent intent) {
        // A null intent is handled as a skip. Otherwise the pending flag is set before the +1
        // activity starts, so the plate survives until its result.
        if (intent != null) {
            LOG.d("intent=" + intent.getAction());
            setRefreshPending(true);
            trackPlusOne(intent);
        } else {
            LOG.d("intent is null!");
            onSkip();
        }
    }

    @Analytics
    private void trackPlusOne(Intent intent) {
        FragmentActivity context = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("panelName", String.valueOf("gplus_app"));
        if (!(context instanceof AnalyticsExempt)) {
            AnalyticsTracker.from(context).logEvent("MessageListPanel_Plus_Action", params);
        }

        // The request id matches the PLUS_ONE branch of onActivityResult.
        activity.startActivityForResult(intent, RequestCode.PLUS_ONE.id());
    }

    @Override
    public void onReload() {
        reloadPlates();
    }

    @Override
    public void onLiked(boolean liked) {
        // The liked flag is stored even when false or when no plate is shown.
        BaseSettingsActivity.setFacebookLiked(getApplication(), liked);
        if (plate != null && liked) {
            // like a successful +1, a like caps the counter so this plate does not qualify again
            plate.getCalculator(getApplication()).getCounter().markLimitReached();
            scheduleRefresh();
        }
    }

    /**
     * Builds one analytics label and records whether it failed; call getPanelLabel before isError,
     * since only getPanelLabel sets the flag.
     */
    static class PlateState {
        private final Plate plate;
        // Set when there is no plate to take the label from; analytics is skipped then
        private boolean error;

        PlateState(Plate plate) {
            this.plate = plate;
        }

        public String getPanelLabel(String defLabel) {
            String result;
            if (plate == null) {
                error = true;
                result = "";
            } else {
                result = plate.getLabel();
            }
            return result;
        }

        public boolean isError() {
            return error;
        }
    }
}

/*
 * Decides whether a promotional plate may be shown, from launch criteria computed at construction
 * and from show counts, close flags and timestamps kept in the default SharedPreferences under
 * prefix-based keys. RuleBasedShowCounter runs the ORDINAL chain of Rule checks, while
 * LegacyShowCounter only compares launch criteria and the show count. Rules read the counter's
 * private fields and may write to it, resetting the count or clearing the last visible plate, so
 * calling shouldShow can change stored state. Callers report outcomes with recordShow, markClosed
 * or markLimitReached, which update fields and persist through a CounterUpdater.
 */
package ru.pelraro.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.Serializable;

import ru.pelraro.fragments.adapter.PlateStateStorage;
import ru.pelraro.mailbox.content.Plate;
import ru.pelraro.mailbox.content.ShowDaysSequence;
import ru.pelraro.mailbox.content.ShowDaysSequences;
import ru.pelraro.util.RunCounter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.TimeUtils;

@LogConfig(logLevel = Level.D, logTag = "ShowCounter")
public abstract class ShowCounter {

    public static final Log LOG = Log.getLog(ShowCounter.class);

    /**
     * A counter passes only when every rule in its chain passes; STUB has no rules and so always
     * passes.
     */
    public enum RuleOrder {
        STUB,
        ORDINAL(new Rule.OneMonth(), new Rule.UpgradeApp(), new Rule.OneDay(), new Rule.OneShot(), new Rule.OneImpressionPerDay()),
        /**
         * In ORDINAL the order matters: OneMonth may reset timesShown to 0 before later rules
         * apply their Default check of timesShown < showTimesLimit.
         */
        MONTH_DAY_UPGRADE(new Rule.OneMonth(), new Rule.OneDay(), new Rule.UpgradeApp());
        private final Rule[] mRules;

        RuleOrder(Rule... rules) {
            mRules = rules;
        }

        public boolean isOk(ShowCounter counter) {
            boolean res = true;
            for (Rule rule : mRules) {
                // &= doesn't short-circuit, so every rule runs even after one fails, and side
                // effects such as a reset or clearing the last visible plate still happen.
                res &= rule.isOkCriteria(counter);
            }
            return res;
        }
    }

    /**
     * Rules hold no instance state and read the counter's private fields. Most extend Default, so
     * they require the launch criteria and timesShown < showTimesLimit on top of their own test.
     */
    private static abstract class Rule implements Serializable {

        private static final long serialVersionUID = -8087654858282241667L;

        public abstract boolean isOkCriteria(ShowCounter counter);

        /**
         * Blocks the plate for the rest of the calendar day once it is postponed, and permanently
         * once it is executed.
         */
        public static class OneShot extends Default {
            @Override
            public boolean isOkCriteria(ShowCounter counter) {
                boolean superResult = super.isOkCriteria(counter);
                final boolean isPostponedToday = TimeUtils.isSameDay(counter.plateStats.getPostponedTime(), System.currentTimeMillis());
                final boolean isExecuted = counter.plateStats.isExecuted();
                return superResult && !isPostponedToday && !isExecuted;
            }
        }

        public static class OneMonth extends Default {
            private static final long serialVersionUID = 649043533965859838L;

            @Override
            public boolean isOkCriteria(ShowCounter counter) {
                final boolean result = evaluate(counter);
                LOG.d("OneMonth isOk = " + result);
                return result;
            }

            private boolean evaluate(ShowCounter counter) {
                boolean expired = counter.isMonthExpired();
                // Only a counter at its limit is examined. Example: limit 3, timesShown 3, last
                // modified 40 days ago, stored app version 24000: expired and below 24174, so it
                // resets and Default sees 0 < 3. Not expired returns false; expired with 24174 or
                // more fails Default on 3 < 3.
                if (counter.timesShown >= counter.showTimesLimit) {
                    if (expired && counter.lastAppVersion < 24174) {
                        // resetCounter writes 24174 back, so the reset can't repeat until a lower
                        // value is stored, and it stamps last-modified with now, restarting the
                        // 30-day window.
                        counter.resetCounter();
                        LOG.d("OneMonth expired == true, cleanup settings current plate : " + counter.plateId);
                    } else if (!expired) {
                        LOG.d("OneMonth expired == false && counter.mTimesShown >= counter.mShowTimesLimit current plate : " + counter.plateId);
                        return false;
                    }
                }
                LOG.d("OneMonth super call current plate : " + counter.plateId);
                return super.isOkCriteria(counter);
            }
        }

        public static class OneDay extends Default {

            private static final long serialVersionUID = -6411030743986636875L;

            @Override
            public boolean isOkCriteria(ShowCounter counter) {
                final boolean result = evaluate(counter);
                LOG.d("OneDay isOk = " + result);
                return result;
            }

            private boolean evaluate(ShowCounter counter) {
                boolean result = false;
                final boolean superResult = super.isOkCriteria(counter);
                LOG.d("OneDay superResult : " + superResult + " current plate : " + counter.plateId);
                // Only the most recently modified plate type may show until a day has passed since
                // that modification; after that, any plate passing Default may show.
                final String lastPlateKey = findLastPlateKey(counter);
                LOG.d("OneDay lastPlateKey : " + lastPlateKey + " current plate : " + counter.plateId);
                final boolean currentIsLast = isLastPlate(counter, lastPlateKey);
                // Example: another type's key was written 2 hours ago, so this counter isn't last
                // and the day hasn't expired, giving false. At 25 hours, expired is true, the last
                // visible plate is cleared and the result is true.
                if (superResult && currentIsLast) {
                    LOG.d("OneDay currentIsLast : " + currentIsLast + " current plate : " + counter.plateId);
                    result = true;
                } else {
                    // Computed even when Default already failed; the result is then ignored.
                    boolean expired = counter.isDayExpired(lastPlateKey);
                    if (superResult && expired) {
                        LOG.d("OneDay expired : " + expired + " current plate : " + counter.plateId);
                        counter.clearLastVisiblePlate();
                        result = true;
                    }
                }
                return result;
            }

            private boolean isLastPlate(ShowCounter counter, String lastPlateKey) {
                // Matches only when counterKeyPrefix equals some Plate.Type pref key, or when no
                // type key holds a positive time, because findLastPlateKey then returns this
                // counter's own key.
                return counter.lastModifiedKeyName.equals(lastPlateKey);
            }

            private String findLastPlateKey(ShowCounter counter) {
                String lastPlateKey = counter.lastModifiedKeyName;
                long lastTime = 0;
                for (Plate.Type plateType : Plate.Type.values()) {
                    String currentKey = plateType.getPrefKey() + "_last_modified";
                    long time = counter.sharedPreferences.getLong(currentKey, 0);
                    // Strictly greater: on equal times the earlier type in values() order wins,
                    // and keys never written, which read as 0, are never picked.
                    if (time > lastTime) {
                        lastTime = time;
                        lastPlateKey = currentKey;
                    }
                }
                return lastPlateKey;
            }

        }

        /**
         * Adds to Default the requirement that the plate hasn't been closed; markClosed sets that
         * flag.
         */
        public static class UpgradeApp extends Default {

            private static final long serialVersionUID = -6619532033482565918L;

            @Override
            public boolean isOkCriteria(ShowCounter counter) {
                final boolean result = evaluate(counter);
                LOG.d("UpgradeApp isOk = " + result);
                return result;
            }

            private boolean evaluate(ShowCounter counter) {
                final boolean superResult = super.isOkCriteria(counter);
                LOG.d("UpgradeApp super.apply(counter) : " + superResult + " current plate : " + counter.plateId);
                LOG.d("UpgradeApp counter.mClosed : " + counter.closed + " current plate : " + counter.plateId);
                return superResult && !counter.closed;
            }
        }

        public static class Default extends Rule {

            private static final long serialVersionUID = 789875205211339260L;

            @Override
            public boolean isOkCriteria(ShowCounter counter) {
                LOG.d("counter.mLaunchCriteriaIsOk : " + counter.launchCriteriaIsOk);
                LOG.d("counter.mTimesShown : " + counter.timesShown);
                LOG.d("counter.mShowTimesLimit : " + counter.showTimesLimit);
                return counter.launchCriteriaIsOk && counter.timesShown < counter.showTimesLimit;
            }
        }

        public static class OneImpressionPerDay extends Rule {

            @Override
            public boolean isOkCriteria(ShowCounter counter) {
                // Only a counter with a non-empty days sequence is limited to one show per
                // calendar day; recordShow sets the last shown time.
                final boolean isNonEmptyDaysSequence = (!counter.daysSequence.isEmpty());
                final boolean isShownToday = TimeUtils.isSameDay(counter.plateStats.getLastShownTime(), System.currentTimeMillis());
                return !isNonEmptyDaysSequence || !isShownToday;
            }
        }

    }

    public static class RuleBasedShowCounter extends ShowCounter {

        public RuleBasedShowCounter(Context context, String counterKeyPrefix, String plateId, int runsCountLimit, int showTimesLimit, ShowDaysSequence daysSequence) {
            // Uses the ORDINAL chain and a last-visible-plate key separate from the legacy
            // counter's.
            super(context, RuleOrder.ORDINAL, counterKeyPrefix, plateId, runsCountLimit, showTimesLimit, daysSequence, "with_rules_counter_last_visible_plate_id");
        }

        @Override
        public boolean shouldShow() {
            return super.ruleOrder.isOk(this);
        }

        @Override
        protected CounterUpdater createStorage(Context context, String prefix) {
            return new CounterUpdater(context, prefix);
        }
    }

    public static class LegacyShowCounter extends ShowCounter {

        public LegacyShowCounter(Context context, String keyPrefix, String plateId, int runsCountLimit, int showTimesLimit) {
            // STUB and an empty days sequence mean no rules, and timesShown is read from storage
            // instead of starting at 0.
            super(context, RuleOrder.STUB, keyPrefix, plateId, runsCountLimit, showTimesLimit,
                  ShowDaysSequences.newEmptySequence(), "legacy_counter_last_visible_plate_id");
        }

        @Override
        public boolean shouldShow() {
            return super.launchCriteriaIsOk && super.timesShown < super.showTimesLimit;
        }

        @Override
        protected CounterUpdater createStorage(Context context, String prefix) {
            // Called from the ShowCounter constructor before this subclass's own fields are
            // initialized, so implementations must not depend on them.
            return new LegacyCounterUpdater(context, prefix);
        }

    }

    public ShowCounter(Context context,
                        RuleOrder ruleOrder,
                        String counterKeyPrefix,
                        String plateId,
                        int runsCountLimit,
                        int showTimesLimit,
                        ShowDaysSequence daysSequence,
                        String lastVisiblePlateKey) {
        this.ruleOrder = ruleOrder;
        this.daysSequence = daysSequence;
        int runsCount = RunCounter.getRunsCountAfterUpdateImm(context);
        int totalRunsCount = RunCounter.getDucCounter(context);
        // Runs since the last update must reach runsCountLimit, where a negative limit disables
        // this path; otherwise the total run count must fall inside the days sequence. Example:
        // limit 3 with 5 runs passes; limit -1 passes only through the sequence.
        launchCriteriaIsOk = (runsCountLimit >= 0 && runsCount >= runsCountLimit) || daysSequence.isDayWithinSequence(totalRunsCount);
        this.showTimesLimit = showTimesLimit;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        counterKeyName = counterKeyPrefix + "_times_shown";
        lastModifiedKeyName = counterKeyPrefix + "_last_modified";
        closeKeyName = counterKeyPrefix + "_plate_closed";
        appVersionKeyName = counterKeyPrefix + "_plate_app_version";
        this.lastVisiblePlateKey = lastVisiblePlateKey;
        // A missing key reads as 24174, the same value resetCounter writes, so OneMonth's reset
        // needs a lower value stored explicitly.
        lastAppVersion = sharedPreferences.getInt(appVersionKeyName, 24174);
        // With a non-empty days sequence the stored count is ignored and each new counter starts
        // at 0, so the limit counts only shows recorded on this instance.
        timesShown = !ShowCounter.this.daysSequence.isEmpty() ? 0 : sharedPreferences.getInt(counterKeyName, 0);
        closed = sharedPreferences.getBoolean(closeKeyName, false);
        this.plateId = plateId;
        storage = createStorage(context, counterKeyPrefix);
        plateStats = new PlateStateStorage(context, counterKeyPrefix);
    }

    private ShowDaysSequence daysSequence;
    private final boolean launchCriteriaIsOk;
    private final int showTimesLimit;
    private final String counterKeyName;
    private final String lastModifiedKeyName;
    private final String closeKeyName;
    private final String appVersionKeyName;
    private final SharedPreferences sharedPreferences;
    private final String plateId;
    private final String lastVisiblePlateKey;
    private int lastAppVersion;
    private boolean closed;
    private int timesShown;
    private boolean shownReported;
    private CounterUpdater storage;
    private PlateStateStorage plateStats;

    private final RuleOrder ruleOrder;

    protected abstract CounterUpdater createStorage(Context context, String prefix);

    public abstract boolean shouldShow();

    /**
     * Updates both the fields and storage so later rules in the same chain see the reset.
     */
    private void resetCounter() {
        timesShown = 0;
        lastAppVersion = 24174;
        sharedPreferences.edit().putLong(lastModifiedKeyName, System.currentTimeMillis()).apply();
        storage.setTimesShown(0);
        storage.setAppVersion(24174);
        storage.save();
    }

    private void clearLastVisiblePlate() {
        // Storing null removes the key in SharedPreferences.
        sharedPreferences.edit().putString(lastVisiblePlateKey, null).apply();
        storage.save();
    }

    private boolean isMonthExpired() {
        return isExpired(lastModifiedKeyName, 2592000000L);
    }

    private boolean isDayExpired(String key) {
        return isExpired(key, 86400000L);
    }

    private boolean isExpired(String key, long delta) {
        // A missing key reads as now, so a timestamp that was never written never expires; expiry
        // is strict, so exactly delta ms later is not yet expired.
        long now = System.currentTimeMillis();
        long then = sharedPreferences.getLong(key, now);
        return then + delta < now;
    }

    public void markClosed() {
        closed = true;
        storage.setClosed(true);
        storage.save();
    }

    /**
     * Each write feeds a rule: timesShown feeds Default, last-modified feeds OneMonth and OneDay,
     * and the last shown time feeds OneImpressionPerDay.
     */
    public void recordShow() {
        timesShown++;
        shownReported = true;
        updateLastModified();
        saveLastVisiblePlate();
        plateStats.setLastShownTime();
        storage.setTimesShown(timesShown);
        storage.save();
    }

    private void saveLastVisiblePlate() {
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // later reads see the value.
        sharedPreferences.edit().putString(lastVisiblePlateKey, plateId).apply();
    }

    private void updateLastModified() {
        sharedPreferences.edit().putLong(lastModifiedKeyName, System.currentTimeMillis()).apply();
    }

    public boolean isShownReported() {
        return shownReported;
    }

    public int getTimesShown() {
        return timesShown;
    }

    public void markLimitReached() {
        // One past the limit, so every timesShown < showTimesLimit check fails; for example, limit
        // 3 stores 4.
        timesShown = showTimesLimit + 1;
        storage.setTimesShown(timesShown);
        storage.save();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ShowCounter{");
        sb.append("mShowTimesLimit=").append(showTimesLimit);
        sb.append(", mLaunchCriteriaIsOk=").append(launchCriteriaIsOk);
        sb.append(", mCounterKeyName='").append(counterKeyName).append('\'');
        sb.append(", mLastModifiedKeyName='").append(lastModifiedKeyName).append('\'');
        sb.append(", mCloseKeyName='").append(closeKeyName).append('\'');
        sb.append(", mSharedPreferences=").append(sharedPreferences);
        sb.append(", mTimesShown=").append(timesShown);
        sb.append(", mShownReported=").append(shownReported);
        sb.append(", mClosed=").append(closed);
        sb.append('}');
        return sb.toString();
    }
}

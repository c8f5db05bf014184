/*
 * Trace that reports its elapsed time as a MyTracker event once stopped; its start and counter
 * hooks do nothing. On stop, the duration is clamped at zero and sent only when positive. It is
 * reported as a bucket: the pair of neighbouring range points from the calculator that surround
 * it, converted from milliseconds to seconds and sent under the key time.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;

import com.my.tracker.MyTracker;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MyTracker")
public class MyTrackerTrace extends AbstractTraceWrapper {

    private static final Log LOG = Log.getLog(MyTrackerTrace.class);
    private static final String PARAM_KEY = "time";

    private final String mEventName;
    private final RangeSequenceCalculator mCalculator;

    public MyTrackerTrace(String eventName, RangeSequenceCalculator calculator) {
        mEventName = eventName;
        mCalculator = calculator;
    }

    @Override
    protected void startInternal() {
    }

    @Override
    protected void stopInternal() {
        // getEnd() - getStart() is negative when end precedes start; clamping to zero makes such
        // traces send nothing.
        trackIfExist(Math.max(0, getEnd() - getStart()));
    }

    @Override
    protected void incrementCounterInternal(@NonNull String name, long value) {
    }

    @Override
    protected void incrementCounterInternal(@NonNull String name) {
    }

    private void trackIfExist(long time) {
        if (time > 0) {
            String param = makeParam(time);

            Map<String, String> params = new HashMap<>();
            params.put(PARAM_KEY, param);

            MyTracker.trackEvent(mEventName, params);
            LOG.d("Mytracker event = " + mEventName + " time = " + param + " seconds");
        }
    }

    @NonNull
    private String makeParam(final long time) {
        final List<Double> rangePoints = mCalculator.getRangePoints();
        double dt = time * 1.0;
        // binarySearch needs getRangePoints sorted ascending; otherwise the chosen bucket is
        // undefined.
        int index = Collections.binarySearch(rangePoints, dt);

        // a miss returns -(insertion point) - 1
        if (index < 0) {
            index = Math.abs(index) - 1;
        }

        // With points 0, 1000 and 5000: a time of 3000 misses with insertion point 2, giving "1.0,
        // 5.0". An exact 1000 gives "0.0, 1.0". A time of 9000 gives index 3, which is clamped to
        // "5.0, 5.0".
        int leftIndex = Math.max(0, index - 1);
        int rightIndex = Math.min(rangePoints.size() - 1, index);

        RangeSequenceCalculator.Range range =
                new RangeSequenceCalculator.Range(rangePoints.get(leftIndex), rangePoints.get(rightIndex));

        final double millisInSecond = TimeUnit.SECONDS.toMillis(1L) * 1.0;
        return String.valueOf(range.x1 / millisInSecond) + ", " +
                String.valueOf(range.x2 / millisInSecond);
    }
}

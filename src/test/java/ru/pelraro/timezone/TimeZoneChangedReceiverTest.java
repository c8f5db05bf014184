/*
 * Checks that the shared RelativeDateFormatter follows a change of the default time zone once the
 * app receives the zone-changed broadcast. It first checks that a timestamp one minute old is
 * shown as a plain time. It then moves the default zone so that local midnight falls inside that
 * minute, sends the broadcast and drains the main looper so the receiver runs. After that the same
 * timestamp must no longer be shown as a plain time. The finally block restores the zone and the
 * formatter's zone state, so later tests start from the original settings.
 */
package ru.pelraro.timezone;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import ru.pelraro.util.RelativeDateFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The time-zone receiver: after the system says the zone changed, the shared date formatter
 * tells days apart in the new zone.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeZoneChangedReceiverTest {

    @Test
    public void timeZoneChangeResetsDateFormatter() {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        long message = now - TimeUnit.MINUTES.toMillis(1);
        // The formatter is the shared instance, which is the same object checked before and after
        // the broadcast.
        RelativeDateFormatter formatter = RelativeDateFormatter.getInstance();
        // A mail of a minute ago is today's: it shows its time.
        assertEquals(DateFormat.getTimeFormat(app).format(new Date(message)), formatter.formatRelative(message, app));

        // In a zone where midnight fell within that minute it was yesterday's.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(now % TimeUnit.DAYS.toMillis(1));
        TimeZone old = TimeZone.getDefault();
        try {
            // The offset equals the minutes elapsed since UTC midnight, so local "now" falls
            // within the first minute of a new day. For example, at 14:30:20 UTC, minutes is 870
            // and the zone is GMT-14:30. Local now is then 00:00:20 and the message at 23:59:20
            // belongs to the previous day.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT-%02d:%02d", minutes / 60, minutes % 60)));
            app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            // Robolectric queues the broadcast on the main looper, and idling delivers it before
            // the assertion runs.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotEquals(DateFormat.getTimeFormat(app).format(new Date(message)), formatter.formatRelative(message, app));
        } finally {
            TimeZone.setDefault(old);
            // Resets the formatter's zone state along with the default zone, so other tests see
            // the original zone in both places.
            RelativeDateFormatter.resetTimeZones();
        }
    }
}

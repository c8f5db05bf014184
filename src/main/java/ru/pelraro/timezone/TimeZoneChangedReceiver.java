/*
 * Broadcast receiver that logs and calls RelativeDateFormatter.resetTimeZones(); neither the
 * context nor the intent is read.
 */
package ru.pelraro.timezone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.pelraro.util.RelativeDateFormatter;
import ru.pelraro.util.log.Log;

public class TimeZoneChangedReceiver extends BroadcastReceiver {
    private static final Log log = Log.getLog(TimeZoneChangedReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        log.d("TimeZoneChanged");
        //Resetting logic for RelativeDateFormatter
        RelativeDateFormatter.resetTimeZones();
    }
}

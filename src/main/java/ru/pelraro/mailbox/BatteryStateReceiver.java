/*
 * Turns battery broadcasts into a two-state LOW/HIGH signal for subclasses. BATTERY_LOW and
 * BATTERY_OKAY map directly. BATTERY_CHANGED is classified by the charge fraction against a 0.2
 * threshold. onBatteryStateChanged runs on every matching broadcast, so the same state can be
 * reported many times in a row.
 */
package ru.pelraro.mailbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.I, logTag = "BatteryStateReceiver")
public abstract class BatteryStateReceiver extends BroadcastReceiver {

    public enum BatteryState {
        LOW, HIGH
    }

    private static final Log LOG = Log.getLog(BatteryStateReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
            onBatteryStateChanged(BatteryState.LOW);
            LOG.d("BatteryState LOW receive");
        } else if (intent.getAction().equals(Intent.ACTION_BATTERY_OKAY)) {
            LOG.d("BatteryState ACTION_BATTERY_OKAY receive");
            onBatteryStateChanged(BatteryState.HIGH);
        } else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            // доп проверка
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // The float cast avoids integer division. For example, level 15 with scale 100 gives
            // 0.15, which is below 0.2 and reports LOW. Level 20 gives exactly 0.2, which is not
            // below the threshold and reports HIGH.
            float percentage = level / (float) scale;
            LOG.d("ACTION_BATTERY_CHANGED  level=" + level + " level=" + scale + "   %=" + percentage);

            if (percentage < 0.2f) {
                onBatteryStateChanged(BatteryState.LOW);
            } else {
                onBatteryStateChanged(BatteryState.HIGH);
            }
        }
    }

    protected abstract void onBatteryStateChanged(BatteryState batteryState);

}

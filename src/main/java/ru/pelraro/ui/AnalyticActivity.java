/*
 * Base activity that first checks that the launching intent's extras can be unpacked, and swaps in
 * a stripped copy when they cannot. It wraps each visible period in AnalyticsManager start and
 * stop calls. It also turns raw request codes into RequestCode values: subclasses start requests
 * with startActivityWithRequest and handle results in onRequestResult.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.io.InvalidClassException;

import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.util.AnalyticsManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "AnalyticActivity", logLevel = Level.V)
public abstract class AnalyticActivity extends AppCompatActivity {

    private static final Log log = Log.getLog(AnalyticActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.d("onCreate()");
        handleIntentExtras(getIntent());
    }

    /**
     * keySet forces the extras to be unpacked. A RuntimeException caused by InvalidClassException
     * swaps the intent for a copy without extras; any other RuntimeException is rethrown.
     */
    protected void handleIntentExtras(Intent intent) {
        try {
            if (intent.getExtras() != null) {
                intent.getExtras().keySet();
            }
        } catch (RuntimeException e) {
            if (e.getCause() instanceof InvalidClassException) {
                setIntent(copyIntentWithoutExtras(intent));
            } else {
                throw e;
            }
        }
    }

    /**
     * Keeps only action, flags and categories; extras, data and component are not copied.
     */
    private Intent copyIntentWithoutExtras(Intent intent) {
        Intent safeIntent = new Intent();
        safeIntent.setAction(intent.getAction());
        safeIntent.setFlags(intent.getFlags());
        if (intent.getCategories() != null) {
            for (String category : intent.getCategories()) {
                safeIntent.addCategory(category);
            }
        }
        return safeIntent;
    }


    /**
     * Analytics start is reported after super.onStart, and stop before super.onStop.
     */
    @Override protected void onStart() {
        super.onStart();
        AnalyticsManager.onActivityStart(this);
    }
    @Override protected void onStop() {
        AnalyticsManager.onActivityStop(this);
        super.onStop();
    }

    public void applySettingsOrientation() {
        setRequestedOrientation(BaseSettingsActivity.getScreenOrientation(this));
    }

    /**
     * Final, so every result goes through RequestCode.from; it matches startActivityWithRequest,
     * which sends requestCode.id().
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onRequestResult(RequestCode.from(requestCode), resultCode, data);
    }

    protected void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {

    }

    public void startActivityWithRequest(Intent intent, RequestCode requestCode) {
        startActivityForResult(intent, requestCode.id());
    }
}

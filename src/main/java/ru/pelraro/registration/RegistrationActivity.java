/*
 * Shows the registration layout under the toolbar and logs a Registration_View analytics event on
 * each onCreate.
 */
package ru.pelraro.registration;

import android.os.Bundle;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.auth.BaseToolbarActivity;
import ru.pelraro.lib.res.LayoutIds;

public class RegistrationActivity extends BaseToolbarActivity {

    @Override
    @Analytics
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
        initActionBar();

        // The event has no parameters and is skipped when a subclass implements AnalyticsExempt.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(this instanceof AnalyticsExempt)) {
            AnalyticsTracker.from(this).logEvent("Registration_View", params);
        }
    }

    /**
     * Subclasses can override this to supply a different layout.
     */
    protected int getLayoutRes() {
        return LayoutIds.activity_registration;
    }
}

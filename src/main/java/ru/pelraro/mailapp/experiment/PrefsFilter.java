/*
 * Decides acceptance from a stored preference when one is present, and otherwise defers to a
 * wrapped filter. The mode is read once in the constructor, so a later change to the preference
 * does not affect an existing instance.
 */
package ru.pelraro.mailapp.experiment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class PrefsFilter implements ExperimentFilter {

	private enum ForceMode {
		FORCE_DENY,
		FORCE_ACCEPT,
		DO_NOT_FORCE
	}

	private final ExperimentFilter fallbackFilter;
	private final ForceMode mode;
	
	public PrefsFilter(Context context, ExperimentFilter fallbackFilter) {
		this.fallbackFilter = fallbackFilter;
		mode = resolveMode(context);
	}
	
	/**
	 * When "force_filter_accept" is stored, its boolean picks FORCE_ACCEPT or FORCE_DENY. When it
	 * is absent, the result is DO_NOT_FORCE.
	 */
	private ForceMode resolveMode(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// forcing applies to the "mailUiTest" build type or when the preference is set
		if ("release".equals("mailUiTest") || sp.contains("force_filter_accept")) {
			boolean force = sp.getBoolean("force_filter_accept", false);
			if (force)
				return ForceMode.FORCE_ACCEPT;
			else
				return ForceMode.FORCE_DENY;		
		} else {
			return ForceMode.DO_NOT_FORCE;
		}
	}

	@Override
	public boolean accepts() {
		boolean result;
		switch (mode) {
		case FORCE_DENY:
			result = false;
			break;
		case FORCE_ACCEPT:
			result = true;
			break;
		default: 
			// Only this branch touches the fallback, so a null fallback fails here and nowhere
			// else.
			result = fallbackFilter.accepts();
		}
		return result;
						
	}

}

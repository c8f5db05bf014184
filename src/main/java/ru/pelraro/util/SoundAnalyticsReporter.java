/*
 * Reporter whose reports, when shown, first bump the error counter in SessionTracker and play the
 * error sound, then do the normal display. Each newReport call builds a fresh SoundReportTracker,
 * so withoutSound affects only that one report.
 */
package ru.pelraro.util;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.sound.SoundService;
import ru.pelraro.sound.Sounds;
import ru.pelraro.util.analytics.SessionTracker;
import ru.pelraro.utils.lifecycle.LifecycleHandler;

public class SoundAnalyticsReporter extends Reporter {

	@NonNull
	private final SessionTracker analytics;

	@NonNull
	private final SoundService soundService;

	public SoundAnalyticsReporter(@NonNull Context context, @NonNull SessionTracker analytics, @NonNull SoundService soundService) {
		super(context);
		this.analytics = analytics;
		this.soundService = soundService;
	}

	@Override
	public BaseAppReporter.Builder createBuilder() {
		return newReport();
	}

	@Override
	public void flush() {
		// Builds and shows a report at once, so each flush counts an error and, with sound on,
		// plays it.
		newReport().show2();
	}

	public ReporterListener newReport() {
		return new SoundReportTracker(getContext(), getLifecycleHandler());
	}

	private class SoundReportTracker extends BaseAppReporter.DefaultBuilder<ReporterListener> implements ReporterListener {

		private boolean soundEnabled = true;

		@Override
		public ReporterListener self() {
			return isShownByLifecycle();
		}

		private SoundReportTracker(Context context, LifecycleHandler lifecycleHandler) {
			super(context, lifecycleHandler);
		}

		@Override
		public void show2() {
			// The counter is incremented even when sound is off, and super.show2 runs last, after
			// play has been requested.
			analytics.incrementErrorsSeen();
			if (soundEnabled) {
				soundService.play(Sounds.getErrorSound());
			}
			super.show2();
		}

		@Override
		public ReporterListener withoutSound() {
			soundEnabled = false;
			return this;
		}

		protected ReporterListener isShownByLifecycle() {
			return this;
		}
	}
}

/*
 * Posts Runnables to a Handler after a delay and returns a ScheduledTask handle that cancels them
 * by token.
 */
package ru.pelraro.util;

import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;

public class DelayedTaskScheduler {

	/**
	 * Created without a Looper, so it binds to the looper of the constructing thread, which must
	 * have one.
	 */
	private final Handler handler = new Handler();

	public static class ScheduledTask {

		private final Handler handler;

		private boolean cancelled;

		ScheduledTask(Handler handler) {
			this.handler = handler;
		}

		public void cancel() {
			cancelled = true;
			// The task object itself is the token used when posting, so this removes only the
			// command posted with it.
			handler.removeCallbacksAndMessages(this);
		}

		public boolean isCancelled() {
			return cancelled;
		}
	}

	public ScheduledTask postDelayed(long delayMillis, @NonNull Runnable command) {
		ScheduledTask scheduledTask = new ScheduledTask(handler);
		long uptimeMillis = SystemClock.uptimeMillis();
		handler.postAtTime(command, scheduledTask, uptimeMillis + delayMillis);
		return scheduledTask;
	}
}

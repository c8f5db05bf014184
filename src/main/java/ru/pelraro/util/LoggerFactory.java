/*
 * Builds a Logger by name. Names in the configuration's enabled-assertion set get both LogAsserter
 * and AssertReporter through a CompositeLogger; other names get only LogAsserter.
 */
package ru.pelraro.util;

import android.content.Context;

import ru.pelraro.AbstractRepository;
import ru.pelraro.utils.Locator;

public class LoggerFactory {

	private static class CompositeLogger implements Logger {
		private final Logger[] loggers;

		public CompositeLogger(Logger ... loggers) {
			this.loggers = loggers;
		}

		@Override
		public void log(String tag, Throwable t, LogTags logTags) {
			// Forwards to each logger in constructor order; an exception from one stops the rest.
			for (Logger logger : loggers) {
				logger.log(tag, t, logTags);
			}
		}

		@Override
		public void logTags(String tag, LogTags logTags) {
			for (Logger logger : loggers) {
				logger.logTags(tag, logTags);
			}
		}
	}

	public static Logger createLogger(Context context, String name) {
		boolean reportable = Locator.from(context).locate(AbstractRepository.class).getConfiguration().getEnabledAssertionsSet().contains(name);
		if (reportable) {
			return new CompositeLogger(new LogAsserter(), new AssertReporter(context));
		}
		return new LogAsserter();
	}
}

/*
 * Logging contract for errors and tag sets iterable as strings.
 */
package ru.pelraro.util;

public interface Logger {
	public void log(String tag, Throwable t, LogTags logTags);
	public void logTags(String tag, LogTags logTags);
	public interface LogTags extends Iterable<String> {}
}

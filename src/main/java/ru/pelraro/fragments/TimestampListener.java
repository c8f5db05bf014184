/*
 * Callback interface that receives one time value in milliseconds.
 */
package ru.pelraro.fragments;

public interface TimestampListener {
	void onTimestamp(long milliseconds);
}

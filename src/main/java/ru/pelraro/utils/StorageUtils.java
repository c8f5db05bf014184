/*
 * Reads the external storage state, substituting MEDIA_UNKNOWN on KitKat and later, or
 * MEDIA_REMOVED before it, when the platform call throws.
 */
package ru.pelraro.utils;

import android.os.Build;
import android.os.Environment;

public class StorageUtils {
	public static String getExternalStorageState()
	{
		String state;
		try
		{
			state = Environment.getExternalStorageState();
		}
		catch(Exception ignored)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				state = Environment.MEDIA_UNKNOWN;
			} else {
				state = Environment.MEDIA_REMOVED;
			}
		}
		return state;
	}
}

/*
 * Reports whether the device has an active network, logging the network state it sees.
 */
package ru.pelraro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = ("NetworkUtils"), logLevel = Level.D)
public class NetworkUtils {
	private static final Log log = Log.getLog(NetworkUtils.class);

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isConnected = false;
		if (connectivityManager != null) {
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			
			log.d("Network state = " + activeNetInfo);

			// A missing connectivity service or no active network gives false, and a network that
			// is still connecting counts as connected.
			isConnected = activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
		}

		return isConnected;
	}


}

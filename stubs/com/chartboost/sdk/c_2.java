/*
 * Stand-in for the entry point of the Chartboost ad SDK, under the name the app calls it by. The
 * SDK cannot be had here: this only logs the start-up call; no ad network is reached.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public final class c_2 {

	private c_2() {
	}

	public static void a(final Activity activity, final String appId, final String signature) {
		Log.i("Chartboost", "start " + appId);
	}
}

/*
 * Stand-in for the entry point of the Chartboost ad SDK, which cannot be had here. It only logs the
 * start-up call; no ad network is reached.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public final class Chartboost {

	private Chartboost() {
	}

	/**
	 * The activity and signature arguments are ignored here, whereas the real SDK uses them to
	 * start its session.
	 */
	public static void startWithAppId(final Activity activity, final String appId, final String signature) {
		Log.i("Chartboost", "start " + appId);
	}
}

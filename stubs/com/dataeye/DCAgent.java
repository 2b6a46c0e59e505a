/*
 * Stand-in for the DataEye analytics SDK, which cannot be had here. It only logs what the app
 * reports; no analytics service is reached.
 */
package com.dataeye;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class DCAgent {

	/**
	 * LaunchTest counts the entries under this tag, so each reporting method must keep writing
	 * exactly one log line.
	 */
	private static final String TAG = "DCAgent";

	private DCAgent() {
	}

	public static void initConfig(final Context context, final String appId, final String channel) {
		Log.i(TAG, "initConfig " + appId + " " + channel);
	}

	public static void onResume(final Activity activity) {
		Log.i(TAG, "onResume " + activity.getClass().getName());
	}

	public static void onPause(final Activity activity) {
		Log.i(TAG, "onPause " + activity.getClass().getName());
	}
}

/*
 * A single shared vibrator wrapper. init must run with a context before pulse does anything; until
 * then, or where the service is absent, pulse does nothing.
 */
package com.obbevel.common.feedback;

import android.content.Context;
import android.os.Vibrator;

/** Short vibrations that answer the player's moves. */
public final class Feedback {

	private static final Feedback INSTANCE = new Feedback();
	private static final long PULSE_MS = 40;

	private Vibrator vibrator;

	private Feedback() {
	}

	public static Feedback getInstance() {
		return INSTANCE;
	}

	public void init(final Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void pulse() {
		if (vibrator != null) {
			vibrator.vibrate(PULSE_MS);
		}
	}
}

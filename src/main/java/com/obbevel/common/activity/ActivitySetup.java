/*
 * Applies the window settings every game screen shares and sets its title. requestWindowFeature
 * only works before any content is set, which is why the call order matters.
 */
package com.obbevel.common.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.view.Window;
import android.view.WindowManager;

/** Prepares a game's window: no title bar, full screen, kept on, volume keys for the game's sound. */
public final class ActivitySetup {

	private ActivitySetup() {
	}

	/** Call before {@code setContentView}. */
	public static void init(final Activity activity, final String name) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The volume keys then adjust the music stream, the same stream that SoundPlayer's pool
		// plays on.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		activity.setTitle(name);
	}
}

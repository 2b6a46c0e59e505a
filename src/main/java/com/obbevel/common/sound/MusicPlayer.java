/*
 * One shared player for looping music, driven by ObbevelActivity's pause and resume. Every method
 * checks for a missing player, so a call before init or after release does nothing.
 */
package com.obbevel.common.sound;

import android.content.Context;
import android.media.MediaPlayer;

/** Loops the game's music. Without a player (one that could not be created) it stays silent. */
public final class MusicPlayer {

	private static final MusicPlayer INSTANCE = new MusicPlayer();

	private MediaPlayer player;

	private MusicPlayer() {
	}

	public static MusicPlayer getInstance() {
		return INSTANCE;
	}

	public void init(final Context context, final int resId) {
		// Frees any earlier player first, so a second init leaves only one player alive.
		release();
		player = MediaPlayer.create(context, resId);
		if (player != null) {
			player.setLooping(true);
		}
	}

	public void play() {
		if (player != null && !player.isPlaying()) {
			player.start();
		}
	}

	/** Stops the music and rewinds it, ready to play again. */
	public void stop() {
		if (isPlaying()) {
			// Pauses and seeks to the start rather than calling MediaPlayer.stop, after which the
			// player would have to be prepared again before start.
			player.pause();
			player.seekTo(0);
		}
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	/** Frees the player until the next {@link #init}. */
	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}

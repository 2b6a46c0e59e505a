/*
 * One shared pool of short sounds. init loads each SoundType the game gives a resource for and
 * keeps the pool's id for that type. play looks up that id, either by type or by a small number
 * the game passes.
 */
package com.obbevel.common.sound;

import android.media.AudioManager;
import android.media.SoundPool;

import com.obbevel.common.ObbevelActivity;

import java.util.EnumMap;
import java.util.Map;

/** Plays the game's sound effects, loaded from its {@code getSoundResource}. */
public final class SoundPlayer {

	private static final SoundPlayer INSTANCE = new SoundPlayer();

	/** The effect of each number that the game passes to {@link #play(int)}; 0 plays nothing. */
	private static final SoundType[] EFFECTS = { null, SoundType.FALL_DOWN, SoundType.BLOW };

	private SoundPool pool;
	private final Map<SoundType, Integer> sounds = new EnumMap<SoundType, Integer>(SoundType.class);

	private SoundPlayer() {
	}

	public static SoundPlayer getInstance() {
		return INSTANCE;
	}

	public void init(final ObbevelActivity activity) {
		// A second init frees the old pool and clears the map, so no id from the old pool is
		// looked up again.
		if (pool != null) {
			pool.release();
		}
		// Up to 4 sounds at once, on the music stream.
		pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		sounds.clear();
		for (final SoundType type : SoundType.values()) {
			final int resId = activity.getSoundResource(type);
			// A resource id of 0 means the game has no sound for that type; the type gets no
			// entry, and play(type) then skips it.
			if (resId != 0) {
				sounds.put(type, pool.load(activity.getContext(), resId, 1));
			}
		}
	}

	/** Plays 1, a cleared group, or 2, an exploded bomb. */
	public void play(final int effect) {
		if (effect > 0 && effect < EFFECTS.length) {
			play(EFFECTS[effect]);
		}
	}

	public void play(final SoundType type) {
		final Integer id = sounds.get(type);
		if (pool != null && id != null) {
			pool.play(id, 1f, 1f, 1, 0, 1f);
		}
	}
}

/*
 * Reads and writes a few game values in a private preferences file named by the caller. Each
 * setter writes through apply, which saves in the background while the next read already sees the
 * new value.
 */
package com.obbevel.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

/** The game's saved values, kept in its preferences so that they outlive a restart. */
public class Storage {

	private static final String UPGRADED = "upgraded";
	private static final String ROCK_BONUS = "rockBonusShown";
	private static final String BOMB_BONUS = "bombBonusShown";
	private static final String BEST_SCORE = "bestScore";
	private static final String BEST_LEVEL = "bestLevel";

	private final SharedPreferences prefs;

	public Storage(final Context context, final String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** True for an upgraded copy. Nothing in the app sets it: there is no purchase flow. */
	public final boolean isUpgraded() {
		return prefs.getBoolean(UPGRADED, false);
	}

	public final boolean isRockBonusShown() {
		return prefs.getBoolean(ROCK_BONUS, false);
	}

	/**
	 * These flags only ever move to true here; nothing clears them, so each stays set across
	 * restarts.
	 */
	public final void setRockBonusShown() {
		prefs.edit().putBoolean(ROCK_BONUS, true).apply();
	}

	public final boolean isBombBonusShown() {
		return prefs.getBoolean(BOMB_BONUS, false);
	}

	public final void setBombBonusShown() {
		prefs.edit().putBoolean(BOMB_BONUS, true).apply();
	}

	public final int getBestScore() {
		return prefs.getInt(BEST_SCORE, 0);
	}

	public final String getBestLevel() {
		// Stays null until setBest first runs, which lets ScoreManager tell that no best exists
		// yet; the default of 0 from getBestScore cannot tell that apart from a saved 0.
		return prefs.getString(BEST_LEVEL, null);
	}

	public final void setBest(final int score, final String levelText) {
		prefs.edit().putInt(BEST_SCORE, score).putString(BEST_LEVEL, levelText).apply();
	}
}

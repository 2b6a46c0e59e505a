/*
 * Decides whether a finished game's score replaces the saved best.
 */
package com.obbevel.common.scoring;

import com.obbevel.common.GameState;
import com.obbevel.common.storage.Storage;

/** Keeps the best score of all games, with the level text it was reached at. */
public class ScoreManager {

	private final Storage storage;

	public ScoreManager(final Storage storage) {
		this.storage = storage;
	}

	/** Saves the game's score as the best when it beats the best saved so far. */
	public final void submitScore(final GameState state, final String levelText) {
		// A null best level means nothing was ever saved, so the first game is saved whatever its
		// score, even 0. After that only a strictly higher score replaces the best, so a tie keeps
		// the older level text.
		if (storage.getBestLevel() == null || state.getScore() > storage.getBestScore()) {
			storage.setBest(state.getScore(), levelText);
		}
	}
}

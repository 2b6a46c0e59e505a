/*
 * Holds one game's running numbers, the board it is played on and the activity it calls back into.
 * The numbers are the score, the level, the tiles cleared in the level and the busy flag. setBoard
 * must run before start, which fills each cell through the activity's pickNextTile; commitTurn
 * asks the activity to redraw its grid. Nothing here clamps or checks a value, so the callers
 * decide when to add, reset or move to the next level.
 */
package com.obbevel.common;

import com.obbevel.common.ui.Board;

/** Score, level, progress and the busy flag of one game, and the board it is played on. */
public class GameState {

	private final ObbevelActivity activity;
	private Board board;
	private int score;
	private int level;
	/**
	 * Grows only through addCleared and returns to 0 only through resetProgress; nextLevel leaves
	 * it alone, so a caller that raises the level resets it too.
	 */
	private int cleared;
	private boolean busy;

	public GameState(final ObbevelActivity activity) {
		this.activity = activity;
	}

	public final void setBoard(final Board board) {
		this.board = board;
	}

	/** Deals every cell of the board through the game's {@code pickNextTile}. */
	public final void start() {
		for (int row = 0; row < board.getRowCount(); row++) {
			for (int column = 0; column < board.getColumnCount(); column++) {
				board.getTile(column, row).setType(activity.pickNextTile());
			}
		}
	}

	public final int getScore() {
		return score;
	}

	public final void addScore(final int points) {
		score += points;
	}

	/** The level, counted from 0. */
	public final int getLevel() {
		return level;
	}

	public final void nextLevel() {
		level++;
	}

	/** Tiles cleared since the level began. */
	public final int getProgress() {
		return cleared;
	}

	public final void addCleared(final int count) {
		cleared += count;
	}

	public final void resetProgress() {
		cleared = 0;
	}

	/** While busy, a removal is under way and taps are ignored. */
	public final boolean isBusy() {
		return busy;
	}

	public final void setBusy(final boolean busy) {
		this.busy = busy;
	}

	/** Ends a turn: the grid shows the tiles as they now are. */
	public final void commitTurn() {
		activity.refreshBoard();
	}
}

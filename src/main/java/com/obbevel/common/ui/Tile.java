/*
 * Holds a cell's fixed place, its changeable type and dimmed flag, and the view the grid adapter
 * last bound to it. That binding lets game code animate the tile without looking its view up.
 */
package com.obbevel.common.ui;

import android.view.View;
import android.view.animation.Animation;

/** One cell of a {@link Board}: its place, its type and the view that shows it in the grid. */
public class Tile {

	private final int column;
	private final int row;
	private final int index;
	/**
	 * A new tile shows TRANS until it is dealt.
	 */
	private TileType type = TileType.TRANS;
	private boolean dimmed;
	private View view;

	Tile(final int column, final int row, final int index) {
		this.column = column;
		this.row = row;
		this.index = index;
	}

	public final int getColumn() {
		return column;
	}

	public final int getRow() {
		return row;
	}

	public final int getIndex() {
		return index;
	}

	public final TileType getType() {
		return type;
	}

	public final void setType(final TileType type) {
		this.type = type;
	}

	/** A bomb is locked: it never joins a group, it only explodes. */
	public final boolean isLocked() {
		return type == TileType.BOMB;
	}

	public final boolean isDimmed() {
		return dimmed;
	}

	public final void setDimmed(final boolean dimmed) {
		this.dimmed = dimmed;
	}

	/** Binds the view that shows this tile in the grid. */
	public final void setView(final View view) {
		this.view = view;
	}

	public final void startAnimation(final Animation animation) {
		// Before any view is bound, the animation is dropped.
		if (view != null) {
			view.startAnimation(animation);
		}
	}
}

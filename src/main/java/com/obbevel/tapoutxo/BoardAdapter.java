/*
 * Feeds the grid one ImageView per tile, in the same row-by-row order as Board. It binds each view
 * back onto its tile so that animations reach the view on screen.
 */
package com.obbevel.tapoutxo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obbevel.common.ui.Board;
import com.obbevel.common.ui.Tile;

/** One image a tile, row by row; a dimmed tile is drawn faint. */
class BoardAdapter extends BaseAdapter {

	private static final float DIMMED_ALPHA = 0.35f;

	private final TapoutXO game;
	private final Board board;

	BoardAdapter(final TapoutXO game, final Board board) {
		this.game = game;
		this.board = board;
	}

	@Override
	public int getCount() {
		return board.getRowCount() * board.getColumnCount();
	}

	@Override
	public Tile getItem(final int position) {
		return board.getTile(position % board.getColumnCount(), position / board.getColumnCount());
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final ImageView view = convertView != null ? (ImageView) convertView : new ImageView(game);
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				parent.getLayoutParams().height / board.getRowCount()));
		final Tile tile = getItem(position);
		view.setImageDrawable(game.getTileDrawable(tile.getType()));
		view.setAlpha(tile.isDimmed() ? DIMMED_ALPHA : 1f);
		// Views are recycled, so a reused view is bound here to its new tile; the tile it showed
		// before keeps a reference to it until that tile is bound again.
		tile.setView(view);
		return view;
	}
}

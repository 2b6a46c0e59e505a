/*
 * A GridView that looks the tapped tile up through its adapter and passes it to the game's
 * onTileClicked. It drops the tap while the game state is busy, so a second tap cannot start a
 * removal over one still running.
 */
package com.obbevel.tapoutxo;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obbevel.common.ui.Tile;

/** The grid of tiles; a tap on a tile goes to the game unless a removal is under way. */
class BoardView extends GridView {

	BoardView(final Context context, final TapoutXO game) {
		super(context);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				if (!game.gameState.isBusy()) {
					game.onTileClicked((Tile) parent.getItemAtPosition(position));
				}
			}
		});
	}
}

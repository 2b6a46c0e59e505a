/*
 * Creates every tile up front and stores them in one array, row by row, each tile told its column,
 * row and flat index. Tile (column, row) therefore sits at row * columns + column; with 8 columns,
 * (2, 1) is index 10.
 */
package com.obbevel.common.ui;

/** A grid of tiles, numbered row by row. */
public class Board {

	private final int rows;
	private final int columns;
	private final Tile[] tiles;

	public Board(final int rows, final int columns) {
		this.rows = rows;
		this.columns = columns;
		tiles = new Tile[rows * columns];
		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = new Tile(i % columns, i / columns, i);
		}
	}

	public final int getRowCount() {
		return rows;
	}

	public final int getColumnCount() {
		return columns;
	}

	public final Tile getTile(final int column, final int row) {
		return tiles[row * columns + column];
	}
}

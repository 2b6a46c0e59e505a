/*
 * Creates the score text, adds it to a table row and then keeps it updated. addTo must run before
 * setScore, because setScore writes into the view that addTo creates.
 */
package com.obbevel.common.hud;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.TableRow;
import android.widget.TextView;

/** The score shown in the top bar. */
public class ScorePanel {

	private TextView scoreText;

	public final void addTo(final TableRow row, final int score) {
		scoreText = new TextView(row.getContext());
		scoreText.setGravity(Gravity.CENTER);
		scoreText.setTextColor(Color.WHITE);
		scoreText.setTextSize(16);
		row.addView(scoreText);
		setScore(score);
	}

	public final void setScore(final int score) {
		scoreText.setText(String.valueOf(score));
	}
}
